/*
 * Accepts folders dragged from BrowserDragListener onto a tab folder and opens a copy of the
 * dropped folder in the view. dragEnter and dragOperationChanged choose move or copy and keep the
 * choice in the detail field. dragOver raises and selects the tab under the cursor and uses that
 * field to refuse a move onto the dragged folder's own tab. drop reads the static
 * BrowserData.dragging set by the drag source, copies it through SiteDao and opens the copy at a
 * place chosen from the cursor position.
 */
package com.dorrador.browser.dnd;

import com.dorrador.browser.dao.SiteDao;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.session.BrowserData;
import com.dorrador.browser.view.BrowserView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class BrowserDropListener extends DropTargetAdapter
{
    protected BrowserView view = null;
    protected CTabFolder  folder = null;
    /**
     * Overwritten by drop from the cursor's third of the target tab; it starts as the center
     * choice.
     */
    protected int location = BrowserView.LOCATION_ON; // center
    /**
     * Operation chosen on entering, replayed by dragOver on each move; until the first dragEnter
     * it is none.
     */
    private int detail = DND.DROP_NONE;
    
    public BrowserDropListener(BrowserView view, CTabFolder folder)
    {
        this.view = view;
        this.folder = folder;
    }

    /**
     * A default operation becomes a move when the dragged folder is open and
     * this folder is not inside it; every other operation becomes a copy.
     */
    public void dragEnter(DropTargetEvent event)
    {
        boolean isOpen = (BrowserData.folderMapData.get(BrowserData.dragging) != null);
        // isParent keeps a folder from being moved into a tab nested inside its own open tab; that
        // case, a dragged folder with no open tab, and any explicitly requested operation all fall
        // to copy.
        if (isOpen && !isParent() && (event.detail == DND.DROP_DEFAULT))
        {
            event.detail = DND.DROP_MOVE;
        }
        else
        {
            event.detail = DND.DROP_COPY;
        }
        detail = event.detail;
    }
    
    public void dragOver(DropTargetEvent event)
    {
        // if folder is minimized, maximize it
        view.maximizeFolder(this.folder);
        // switch selection
        Point p = folder.toControl(folder.getShell().getDisplay().getCursorLocation());
        CTabItem item = folder.getItem(p);
        if (item != null)
        {
            folder.setSelection(item);
            view.postFolderActivated(folder);
            BrowserData data = BrowserData.itemMapData.get(item);
            // don't accept moving the same folder
            if ((detail == DND.DROP_MOVE) && ((data == null) || ((data.folder == BrowserData.dragging))))
            {
                event.detail = DND.DROP_NONE;
            }
            else
            {
                event.detail = detail;
            }
        }
        else
        {
            BrowserData dragData = BrowserData.folderMapData.get(BrowserData.dragging);
            // don't accept moving last tab item to itself
            if ((detail == DND.DROP_MOVE) && (dragData != null)
            && (folder.getItem(folder.getItemCount() - 1) == dragData.tabItem))
            {
                event.detail = DND.DROP_NONE;
            }
            else
            {
                event.detail = detail;
            }
        }
        String msg = Messages.getString("BrowserDropListener.0") + BrowserData.dragging.getName() + "\""; //$NON-NLS-1$
        view.getViewSite().getActionBars().getStatusLineManager().setMessage(msg);
    }

    /**
     * Recomputes the operation the same way as on entering.
     */
    public void dragOperationChanged(DropTargetEvent event)
    {
        this.dragEnter(event);
    }

    /**
     * Opens a copy of the dragged folder beside or in place of the tab under the cursor.
     */
    public void drop(DropTargetEvent event)
    {
        Control[] children = folder.getParent().getChildren();
        // The drop is served only when this tab folder's parent holds exactly two children and the
        // second is a Browser; any other layout sets the operation to none and opens nothing.
        if ((children.length == 2) && (children[1] instanceof Browser))
        {
            Browser browser = (Browser)children[1];
            Point p = folder.toControl(folder.getShell().getDisplay().getCursorLocation());
            CTabItem item = folder.getItem(p);
            // A copy is opened for moves as well; the drag source then disposes the original tab
            // in dragFinished.
            Folder copyFolder = SiteDao.copy(BrowserData.dragging);
            if (item == null)
            {
                this.view.open(copyFolder, browser, true, BrowserView.LOCATION_ON);
            }
            else
            {
                int start = item.getBounds().x;
                int width = item.getBounds().width;
                // left third
                if (p.x < start + width / 3)
                {
                    this.location = BrowserView.LOCATION_BEFORE;
                }
                // right third
                else if (p.x > (start + width / 3 * 2))
                {
                    this.location = BrowserView.LOCATION_AFTER;
                }
                // center third
                else
                {
                    this.location = BrowserView.LOCATION_ON;
                }
                // The browser comes from the target tab's own composite and is null when that
                // composite holds no Browser child.
                this.view.open(copyFolder, this.getBrowser(item), true, this.location);
            }
        }
        else
        {
            event.detail = DND.DROP_NONE;
        }
    }
    
    /**
     * Tells whether this tab folder lies inside the dragged folder's open tab by walking up from
     * this folder's parent until a composite equals that tab's control; false when the dragged
     * folder has no open tab.
     */
    private boolean isParent()
    {
        BrowserData data = BrowserData.folderMapData.get(BrowserData.dragging);
        if ((data != null) && (data.tabItem != null))
        {
            Composite parent = (Composite)data.tabItem.getControl();
            for (Composite comp = folder.getParent(); comp != null; comp = comp.getParent())
            {
                if (comp == parent)
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Returns the first Browser among the direct children of the tab's control, or null when the
     * tab is missing or disposed, its control is not a composite, or no child is a browser.
     */
    private Browser getBrowser(CTabItem item)
    {
        if ((item != null) && (!item.isDisposed()) && (item.getControl() instanceof Composite))
        {
            Composite composite = (Composite)item.getControl();
            Control[] children = composite.getChildren();
            for (int i = 0; i < children.length; i++)
            {
                if (children[i] instanceof Browser)
                {
                    return (Browser)children[i];
                }
            }
            return null;
        }
        else
        {
            return null;
        }
    }
}
