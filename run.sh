#!/usr/bin/env bash
# Starts the browser, or with --test builds everything and runs the in-workbench tests.
#   ./run.sh           start the program (builds the runtime first when it is missing)
#   ./run.sh --test    build with Maven, then run the tests inside a started program
# Without a display it runs under xvfb-run. BROWSER_DATA chooses the user data folder:
# the working directory (current.sites, favorites.sites), the workspace and the configuration.
# VENDOR_SITE=local (and --test) starts the vendor site stand-in and points the vendor's host names at it (see README).
set -e
here=$(cd "$(dirname "$0")" && pwd)
eclipse="$here/runtime/target/eclipse"

if [ "$1" = "--test" ]; then
  (cd "$here" && mvn -B -q clean install)
  data=$(mktemp -d)
  config="$eclipse/test-configuration/config.ini"
else
  [ -f "$eclipse/launcher.jar" ] || (cd "$here" && mvn -B -q install)
  data="${BROWSER_DATA:-${XDG_DATA_HOME:-$HOME/.local/share}/dorrador-browser}"
  config="$eclipse/configuration/config.ini"
fi

mkdir -p "$data/configuration"
clean=()
if ! cmp -s "$config" "$data/configuration/config.ini"; then
  cp "$config" "$data/configuration/config.ini"
  clean=(-clean)
fi

vm=()
if [ "$VENDOR_SITE" = "local" ] || [ "$1" = "--test" ]; then
  # the vendor site stand-in, with a certificate of its own for the vendor's host names that this run trusts
  keystore="$data/vendor-site.p12"
  [ -f "$keystore" ] || keytool -genkeypair -alias vendor-site -keyalg RSA -validity 3650 -dname CN=www.updates.example \
    -ext SAN=dns:www.updates.example,dns:www.sites-vendor.example -storetype PKCS12 -keystore "$keystore" -storepass vendor-site
  java "$here/stubs/vendor-site/VendorSite.java" "$keystore" > "$data/vendor-site.log" &
  trap "kill $! || true" EXIT
  until grep -q "stand-in on" "$data/vendor-site.log"; do kill -0 $!; sleep 0.5; done
  printf '127.0.0.1 www.updates.example\n127.0.0.1 www.sites-vendor.example\n' > "$data/hosts"
  vm=(-Djdk.net.hosts.file="$data/hosts" -Djavax.net.ssl.trustStore="$keystore" -Djavax.net.ssl.trustStorePassword=vendor-site)
fi

export GDK_BACKEND=x11 WEBKIT_DISABLE_COMPOSITING_MODE=1 NO_AT_BRIDGE=1
xvfb=()
[ -n "$DISPLAY" ] || xvfb=(xvfb-run -a -s "-screen 0 1280x1024x24")

cd "$data"
"${xvfb[@]}" java "${vm[@]}" -Dosgi.framework="file:$(ls "$eclipse"/plugins/org.eclipse.osgi-*.jar)" -jar "$eclipse/launcher.jar" -install "$eclipse" \
  -configuration "$data/configuration" -data "$data/workspace" \
  -consoleLog "${clean[@]}"
