/*
 * Pages through promotional offers read from the session as a JSON array, creating one
 * OfferFragment per offer with its image URL and link passed in a Bundle. The offer array and page
 * width are static, so all instances share them and the latest constructor call wins. Each
 * fragment loads its image once its activity is created and opens the offer link on tap through
 * the app's link handler.
 */
package app.adapters;

import app.util.SessionManager;
import app.util.Utility;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class OffersPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The fraction of the pager width each page takes. A value of 1 fills the pager, while 0.8
     * leaves part of the next page visible.
     */
    private static float pageWidth = 1f;
    private static JSONArray offers;

    public OffersPagerAdapter(FragmentManager fm, Context context, float pageWidth) {
        super(fm);

        OffersPagerAdapter.pageWidth = pageWidth;
        final SessionManager manager = SessionManager.getInstance(context);
        // This overwrites the static array, so any adapter built earlier now pages through this
        // list too.
        offers = Utility.getOfferFields(manager);
    }

    @Override
    public int getCount() {
        // A null or empty array gives zero pages.
        if (offers != null && offers.length() > 0) {
            return offers.length();
        }

        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        final Fragment fragment = new OfferFragment();

        final Bundle bundle = new Bundle();

        final JSONObject offer;
        // If "imageUrl" is missing, the exception is thrown before either value is stored, so the
        // fragment gets an empty bundle. If only "url" is missing, the image is stored but the
        // link is not.
        try {
            offer = offers.getJSONObject(position);
            bundle.putString("IMAGE_URL", offer.getString("imageUrl"));
            bundle.putString("OFFER_URL", offer.getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public float getPageWidth(int position) {
        return pageWidth;
    }

    public static class OfferFragment extends Fragment {

        private ImageView offerImage;

        /**
         * This runs after onCreateView, so offerImage has already been found here.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            final Bundle bundle = getArguments();

            final String host = ApplicationLevel.getInstance().getDomainName();

            String imageUrl = bundle.getString("IMAGE_URL");

            // relative image paths are served from the app's own domain
            if (imageUrl != null && !imageUrl.startsWith("http")) {
                imageUrl = "https://" + host + imageUrl;
            }

            final String offerUrl = bundle.getString("OFFER_URL");

            // The load is skipped when the fragment has no activity, since Glide.with needs a live
            // one here.
            if (getActivity() != null) {
                Glide.with(getActivity())
                        .load(imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(offerImage);
            }

            offerImage.setOnClickListener(view -> openOffer(offerUrl, view));
        }

        private void openOffer(String offerUrl, View view) {
            Utility.handleAppLink(getActivity(), offerUrl, false);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.store_offers_item, container, false);

            offerImage = (ImageView) view.findViewById(R.id.offer_image);

            return view;
        }
    }
}
