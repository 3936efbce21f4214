/*
 * Extends a list adapter with two ways of feeding it models: appending to the current items or
 * replacing them.
 */
package gr.fenvavik.interfaces;

import android.widget.ListAdapter;

import gr.fenvavik.models.PaloModelOllieSerializable;

import java.util.List;

/**
 * Interface declaring adapter's methods.
 */
public interface CategoryAdapterInterface extends ListAdapter {

    void appendItems(List<? extends PaloModelOllieSerializable> items);

    void setItems(List<? extends PaloModelOllieSerializable> items);
}
