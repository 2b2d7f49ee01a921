/*
 * Shows books or courses in the store's grid cell layout, each cell with publisher, title and a
 * Glide-loaded thumbnail. The type string given at construction sets the thumbnail width for every
 * cell, wider for courses, while the height is the same for both. The list can be replaced later
 * with setBooks.
 */
package app.adapters;

import app.util.Utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class BookGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<BookEntity> books;
    private Context context;
    private RequestManager glideManager;
    /**
     * Compared case-insensitively with "courses", and any other value gets book sizing. It must be
     * non-null, since every bind calls equalsIgnoreCase on it.
     */
    private String type;

    public BookGridAdapter(Context context, ArrayList<BookEntity> books, String type) {

        this.books = books;
        this.type = type;
        this.context= context;
        this.glideManager = Glide.with(context);
    }


    public void setBooks(ArrayList<BookEntity> books) {

        this.books = books;
        // Rebinds every visible cell against the new list. A null list shows nothing.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // A null list counts as zero cells.
        if(books != null)
        return books.size();
        else return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        final BookViewHolder bookViewHolder= (BookViewHolder) holder;

        bookViewHolder.publisherView.setText(books.get(i).getPublisher());

        bookViewHolder.titleView.setText(books.get(i).getTitle());

        // getLayoutParams returns the view's own params object, so changing its width resizes the
        // view on the next layout pass without calling setLayoutParams.
        final ViewGroup.LayoutParams params;

        // course thumbnails are wider than book thumbnails
        if (type.equalsIgnoreCase("courses")) {
            params = bookViewHolder.thumbnailView.getLayoutParams();
            params.width = Utility.dpToPx(context, 105);
        } else {
            params = bookViewHolder.thumbnailView.getLayoutParams();
            params.width = Utility.dpToPx(context, 50);
        }

        // The 70 dp height applies to both types. It is set on every bind, along with the width,
        // so a recycled cell never keeps another type's size.
        bookViewHolder.thumbnailView.getLayoutParams().height = Utility.dpToPx(context, 70);

        final String imageUrl = books.get(i).getThumbnailUrl();

        glideManager
                .load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(bookViewHolder.thumbnailView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.bookstore_package_detail_page_gridview_item,
                        viewGroup,false);

        return new BookViewHolder(view);
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {

        TextView publisherView;
        TextView titleView;
        ImageView thumbnailView;

        public BookViewHolder(View view) {
            super(view);

            publisherView = view.findViewById(R.id.bs_package_item_publisher);
            titleView = view.findViewById(R.id.bs_package_item_title);
            thumbnailView = view.findViewById(R.id.bs_package_item_thumnail);
        }
    }
}
