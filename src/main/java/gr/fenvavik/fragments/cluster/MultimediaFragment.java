/*
 * Shows one item of a media list, chosen by a page index, as a tappable thumbnail. newInstance
 * stores the whole list and the index. onCreate picks the item and flags it as a video when its
 * type is "video" in any letter case. onCreateView uses that flag to choose the layout, so it
 * depends on onCreate running first. Tapping the thumbnail opens a video activity with the item's
 * details, or a gallery activity with the full list opened at the same index.
 */
package gr.fenvavik.fragments.cluster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.syvitro.fragments.SyvitroSupportFragment;

import com.facebook.drawee.view.SimpleDraweeView;

import gr.fenvavik.R;
import gr.fenvavik.activities.GalleryActivity;
import gr.fenvavik.activities_new.Act_video;
import gr.fenvavik.helper.UtilitiesHelper;
import gr.fenvavik.models.db.Multimedia;

import java.util.ArrayList;
import java.util.HashMap;

public class MultimediaFragment extends SyvitroSupportFragment implements View.OnClickListener {

    /**
     * Index of the shown item in multimediaArrayList; it stays 0 when no page argument is given.
     */
    private int page;

    public static final String MULTIMEDIA_FRAGMENT_PAGE = "MULTIMEDIA_FRAGMENT:page";
    public static final String MULTIMEDIA_FRAGMENT_LIST = "MULTIMEDIA_FRAGMENT:multimedia";
    private Multimedia multimedia;
    private SimpleDraweeView image;
    /**
     * The whole list is kept, not only the shown item, so the gallery can be opened on every item.
     */
    ArrayList<Multimedia> multimediaArrayList;
    private boolean isVideo = false;

    /**
     * Creates a new instance of the fragment
     *
     * @return a new MultimediaFragment
     */
    public static MultimediaFragment newInstance(ArrayList<Multimedia> multimediaArrayList, int page) {
        MultimediaFragment fragment = new MultimediaFragment();
        Bundle args = new Bundle();
        args.putSerializable(MULTIMEDIA_FRAGMENT_LIST, multimediaArrayList);
        args.putInt(MULTIMEDIA_FRAGMENT_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(MULTIMEDIA_FRAGMENT_PAGE)) {
                page = (Integer) getArguments().get(MULTIMEDIA_FRAGMENT_PAGE);
            }

            if (getArguments().containsKey(MULTIMEDIA_FRAGMENT_LIST)) {
                multimediaArrayList = (ArrayList<Multimedia>) getArguments().getSerializable(MULTIMEDIA_FRAGMENT_LIST);
                // An index outside the list makes get throw here.
                multimedia = multimediaArrayList.get(page);
            }

            // A null or empty type leaves isVideo false, so the item is treated as an image.
            if (multimedia != null && !UtilitiesHelper.isEmpty(multimedia.getType()))
                if (multimedia.getType().equalsIgnoreCase("video")) {
                    isVideo = true;
                }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Exceptions while reading or parsing the thumbnail, including those from a null item, are
        // caught and ignored, and the view is left without an image.
        try {
            Uri uri = Uri.parse(multimedia.getThumbnail());
            image.setImageURI(uri);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Both layouts must contain imgv_multimedia, because that view is looked up in either case
        // and is the only one given the click listener.
        if (isVideo) {
            view = inflater.inflate(R.layout.fragment_multimedia_video, null);
            image = view.findViewById(R.id.imgv_multimedia);
        } else {
            view = inflater.inflate(R.layout.fragment_multimedia, null);
            image = view.findViewById(R.id.imgv_multimedia);
        }
        image.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgv_multimedia) {
            if (multimedia != null) {
                if (isVideo) {
                    Intent intent = new Intent(getLifecycleActivity(), Act_video.class);
                    // The player gets everything in one map under "data". "date" holds a
                    // System.nanoTime reading, "date_formated" is a fixed dash pattern, and
                    // "vid_id" carries the url again.
                    HashMap<String, Object> hashMap = new HashMap();
                    hashMap.put("video_url", multimedia.getUrl());
                    hashMap.put("title", multimedia.getTitle());
                    hashMap.put("thumbnail", multimedia.getThumbnail());
                    hashMap.put("date", System.nanoTime());
                    hashMap.put("date_formated", "--/--/--");
                    hashMap.put("vid_id", multimedia.getUrl());
                    intent.putExtra("data", hashMap);
                    getLifecycleActivity().startActivity(intent);
                } else {
                    // The gallery gets the whole list and the current page so that it opens on
                    // this item.
                    Intent intent = new Intent(getLifecycleActivity(), GalleryActivity.class);
                    intent.putExtra("GalleryActivity:multimedia", multimediaArrayList);
                    intent.putExtra("GalleryActivity:page", page);
                    getLifecycleActivity().startActivity(intent);
                }
            }
        }
    }
}
