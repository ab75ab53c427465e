/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.dorrador.browser.action;

public class PropertiesAction {
}
