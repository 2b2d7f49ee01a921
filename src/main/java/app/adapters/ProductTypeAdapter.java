/*
 * Feeds a spinner-style list with product variants, showing each variant's product type in the
 * text1 view of the given item layout. The same method builds both the collapsed view and the
 * drop-down rows, so both show identical text.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galridex.reader.entities.ProductVariantOld;

import java.util.List;

public class ProductTypeAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;
    private final int itemLayoutRes;
    private final List<ProductVariantOld> productVariants;

    public ProductTypeAdapter(final Context context, final int itemLayoutRes, List objects) {
        super(context, itemLayoutRes, 0, objects);
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutRes = itemLayoutRes;
        productVariants = objects;
    }

    /**
     * Inflates a fresh view from itemLayoutRes on every call and does not use the passed-in
     * itemView. The layout must contain a TextView with id android.R.id.text1.
     */
    private View createItemView(int position, View itemView, ViewGroup parent) {
        final View view = inflater.inflate(itemLayoutRes, parent, false);
        final TextView text = view.findViewById(android.R.id.text1);
        text.setText(productVariants.get(position).getProductType());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }
}
