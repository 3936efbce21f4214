/*
 * Shows one walkthrough page whose image, title and text are chosen by a page number passed in the
 * arguments. newInstance stores the number, onCreate reads it back, onCreateView binds the three
 * views, and onActivityCreated fills them through setData, which needs the views already bound.
 * Only pages 1, 3, 4 and 5 have their own content; any other number, 2 included, shows the page 1
 * content.
 */
package gr.fenvavik.fragments.walkthroughs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.syvitro.fragments.SyvitroSupportFragment;

import gr.fenvavik.R;

public class WalkthroughsFirstFragment extends SyvitroSupportFragment {

    /**
     * Bundle key under which newInstance stores the page number and onCreate reads it back.
     */
    private static String ARG_PAGE = "WalkthroughsFirstFragment:page";

    /**
     * Stays 0 when the arguments lack the key, which setData treats like page 1.
     */
    private int page;
    private ImageView image;
    private TextView title;
    private TextView text;

    public static WalkthroughsFirstFragment newInstance(int page) {
        WalkthroughsFirstFragment fragment = new WalkthroughsFirstFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_PAGE)) {
            page = args.getInt(ARG_PAGE);
        }

        // The retained instance keeps page and the other fields across configuration changes.
        setRetainInstance(true);
    }

    private void setData() {
        int drawable;
        String titleText;
        String textText;
        // E.g. page 4 gives img_walkthrough_4 with the fourth title and text; pages 0 or 2 fall to
        // the default and get the first page's content.
        switch (page) {
        case 1:
            drawable = R.mipmap.img_walkthrough_1;
            titleText = getLifecycleActivity().getString(R.string.walktrhoughs_first_title);
            textText = getLifecycleActivity().getString(R.string.walktrhoughs_first);
            break;
        case 3:
            drawable = R.mipmap.img_walkthrough_3;
            titleText = getLifecycleActivity().getString(R.string.walktrhoughs_third_title);
            textText = getLifecycleActivity().getString(R.string.walktrhoughs_third);
            break;
        case 4:
            drawable = R.mipmap.img_walkthrough_4;
            titleText = getLifecycleActivity().getString(R.string.walktrhoughs_fourth_title);
            textText = getLifecycleActivity().getString(R.string.walktrhoughs_fourth);
            break;
        case 5:
            drawable = R.mipmap.img_walkthrough_5;
            titleText = getLifecycleActivity().getString(R.string.walktrhoughs_fifth_title);
            textText = getLifecycleActivity().getString(R.string.walktrhoughs_fifth);
            break;
        default:
            drawable = R.mipmap.img_walkthrough_1;
            titleText = getLifecycleActivity().getString(R.string.walktrhoughs_first_title);
            textText = getLifecycleActivity().getString(R.string.walktrhoughs_first);
            break;
        }
        image.setImageResource(drawable);
        title.setText(titleText);
        text.setText(textText);
    }

    private void setText() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so image, title and text are already bound when setData writes
        // to them.
        setData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_walkthroughs_first, null);
        image = view.findViewById(R.id.imgv_walkthrough);
        title = view.findViewById(R.id.txtv_info_title);
        text = view.findViewById(R.id.txtv_info);
        return view;
    }
}
