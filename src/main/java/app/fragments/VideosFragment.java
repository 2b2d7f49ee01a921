package app.fragments;

/** The store's videos tab: the store list of items of type "videos". */
public class VideosFragment extends StoreCoursesFragment {

    public VideosFragment() {
        type = "videos";
    }
}
