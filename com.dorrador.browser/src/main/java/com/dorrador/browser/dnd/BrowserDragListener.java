/*
 * Starts drags from the selected tab of a tab folder and reports their progress on the view's
 * status line. dragStart records the tab's folder in the static BrowserData.dragging. dragSetData
 * wraps that folder into the local selection transfer, and the drop listener also reads the same
 * field. dragFinished disposes the source tab after a move and clears the shared field, so the
 * three calls depend on running in this order for each drag.
 */
package com.dorrador.browser.dnd;

import com.dorrador.browser.session.BrowserData;
import com.dorrador.browser.view.BrowserView;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

public class BrowserDragListener extends DragSourceAdapter
{
    protected BrowserView view = null;
    protected CTabFolder  folder = null;
    
    public BrowserDragListener(BrowserView view, CTabFolder folder)
    {
        this.view = view;
        this.folder = folder;
    }
    
    public void dragStart(DragSourceEvent dsEvent)
    {
        // The drag is refused unless a live tab is selected and BrowserData.itemMapData maps it to
        // its data; the lookup inside the block below relies on this check having passed.
        dsEvent.doit = (folder.getSelection() != null) 
        && !folder.getSelection().isDisposed()
        && (BrowserData.itemMapData.get(folder.getSelection()) != null);
        // save the dragging folder
        if (dsEvent.doit)
        {
            BrowserData data = BrowserData.itemMapData.get(folder.getSelection());
            BrowserData.dragging = data.folder;
            String msg = Messages.getString("BrowserDragListener.0") + BrowserData.dragging.getName() + "\""; //$NON-NLS-1$
            view.getViewSite().getActionBars().getStatusLineManager().setMessage(msg);
        }
    }
    
    public void dragSetData(DragSourceEvent dsEvent)
    {
        if (LocalSelectionTransfer.getTransfer().isSupportedType(dsEvent.dataType))
        {
            // Only the local selection transfer is served, and the same selection is also stored
            // in the transfer itself so a drop target in the same process can read it from there.
            StructuredSelection selection = new StructuredSelection(BrowserData.dragging);
            dsEvent.data = selection;
            LocalSelectionTransfer.getTransfer().setSelection(selection);
        }
    }
    
    public void dragFinished(DragSourceEvent event)
    {
        String msg = ""; //$NON-NLS-1$
        if (event.detail == DND.DROP_MOVE)
        {
            // a moved folder closes its original tab
            BrowserData d = BrowserData.folderMapData.get(BrowserData.dragging);
            // The tab is found through folderMapData from the dragged folder, so the tab that was
            // open for that folder is disposed, not whichever tab is selected now.
            d.tabItem.dispose();
            msg = Messages.getString("BrowserDragListener.3") + BrowserData.dragging.getName() + "\"."; //$NON-NLS-1$ //$NON-NLS-2$
        }
        else if (event.detail == DND.DROP_COPY)
        {
            msg = Messages.getString("BrowserDragListener.5") + BrowserData.dragging.getName() + "\"."; //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
            msg = Messages.getString("BrowserDragListener.7") + BrowserData.dragging.getName() + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        }
        view.getViewSite().getActionBars().getStatusLineManager().setMessage(msg);
        // Clearing the shared field ends the drag; any read of it before the next successful
        // dragStart sees null.
        BrowserData.dragging = null;
    }
}
