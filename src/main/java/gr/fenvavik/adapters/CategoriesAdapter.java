/*
 * Binds Category rows for a category grid or list; each row shows a title, an image loaded by
 * slug, and a selection overlay with a check mark. Items arrive through the constructor or the
 * CategoryAdapterInterface methods. setItems replaces the contents by calling clear and then
 * appendItems, and appendItems adds the items and refreshes. getView casts every item to Category,
 * so only Category objects may be passed in.
 */
package gr.fenvavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.syvitro.views.SyvitroTextView;

import gr.fenvavik.R;
import gr.fenvavik.interfaces.CategoryAdapterInterface;
import gr.fenvavik.manager.ImageProvider;
import gr.fenvavik.models.PaloModelOllieSerializable;
import gr.fenvavik.models.db.Category;

import java.util.List;

public class CategoriesAdapter extends ArrayAdapter implements CategoryAdapterInterface {

    private final LayoutInflater layoutInflater;
    private Context              context;

    public CategoriesAdapter(final Context context, final List<? extends PaloModelOllieSerializable> items) {
        super(context, 0, items);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public CategoriesAdapter(final Context context) {
        super(context, 0);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View v;
        final Category      item;
        final ViewHolder viewHolder;

        // The raw ArrayAdapter returns Object, so the item is cast here, and an item that is not a
        // Category throws.
        item = (Category) getItem(position);
        // A new row caches its child views in a ViewHolder. A recycled row takes the holder stored
        // on its tag at the end of its previous bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            v = layoutInflater.inflate(R.layout.item_category, parent, false);
            viewHolder.title = v.findViewById(R.id.txtv_category);
            viewHolder.image = v.findViewById(R.id.imageView);
            viewHolder.laySelected = v.findViewById(R.id.lay_selected);
            viewHolder.checked = v.findViewById(R.id.view_selected);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the overlay and the check mark, because a recycled row may carry the
        // other state. A selected row gets a semi-transparent black overlay; an unselected one
        // gets a fully transparent one.
        if (item.getSelected()) {
            viewHolder.laySelected.setBackgroundColor(0x90000000);
            viewHolder.checked.setVisibility(View.VISIBLE);
        } else {
            viewHolder.laySelected.setBackgroundColor(0x00000000);
            viewHolder.checked.setVisibility(View.INVISIBLE);
        }

        ImageProvider.loadCategoryImage(context,viewHolder.image, item.getImage(), item.getSlug());

        viewHolder.title.setText(item.getTitle());
        // Storing the holder here is what lets the recycled branch above read it back.
        v.setTag(viewHolder);

        return v;
    }

    @Override
    public void appendItems(final List<? extends PaloModelOllieSerializable> items) {
        // addAll adds the items, and notifyDataSetChanged then makes the list redraw.
        addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void setItems(final List<? extends PaloModelOllieSerializable> items) {
        clear();
        appendItems(items);
    }

    private class ViewHolder {
        SyvitroTextView  title;
        ImageView         image;
        RelativeLayout laySelected;
        ImageView         checked;
    }

}
