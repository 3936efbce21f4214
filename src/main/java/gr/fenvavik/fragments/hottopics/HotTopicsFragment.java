/*
 * Shows a list of hot topics passed in the arguments and reacts to taps. onCreate reads the list,
 * onCreateView binds the ListView and registers this fragment as its click listener, and
 * onActivityCreated attaches a HotTopicAdapter once the view exists. A tap opens
 * SettingsMainActivity with the hot topics list action and the chosen HotTopic, but only when the
 * remote config flag hot_topics_enable_click is "1". Inside MainAct2 the navigation waits for its
 * interstitial callback; in any other host it happens at once.
 */
package gr.fenvavik.fragments.hottopics;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import co.syvitro.fragments.SyvitroSupportFragment;

import gr.fenvavik.Palo;
import gr.fenvavik.R;
import gr.fenvavik.activities.SettingsMainActivity;
import gr.fenvavik.activities_new.MainAct2;
import gr.fenvavik.adapters.HotTopicAdapter;
import gr.fenvavik.helper.PaloStatics;
import gr.fenvavik.models.HotTopic;

import java.util.ArrayList;

public class HotTopicsFragment extends SyvitroSupportFragment implements AdapterView.OnItemClickListener {
    public static final String ARG_HOT_TOPICS = "HotTopicsFragment:list";
    public static final String ARG_HOT_TOPICS_pos = "HotTopicsFragment:position";
    private ArrayList<HotTopic> hotTopics;
    private ListView hotTopicsListView;
    private HotTopicAdapter adapter;
    private int current_position =0;

    public static HotTopicsFragment newInstance(ArrayList<HotTopic> hottopics, int current_position) {
        HotTopicsFragment fragment = new HotTopicsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_HOT_TOPICS, hottopics);
        // The position is stored as a boxed Integer through putSerializable; onCreate reads it
        // back with getInt.
        bundle.putSerializable(ARG_HOT_TOPICS_pos, current_position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ARG_HOT_TOPICS)) {
                // Unchecked cast: the value must be the ArrayList<HotTopic> put there by
                // newInstance.
                hotTopics = (ArrayList<HotTopic>) bundle.getSerializable(ARG_HOT_TOPICS);
                // Read only when the list key is present; otherwise current_position stays 0.
                current_position = bundle.getInt(ARG_HOT_TOPICS_pos);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDetach() {
        super.onDetach();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no list, no adapter is set and the list stays empty.
        if (hotTopics != null) {
            adapter = new HotTopicAdapter(getLifecycleActivity(), hotTopics);
            hotTopicsListView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hot_topics_list, null);
        hotTopicsListView = v.findViewById(R.id.listview_hot_topics);
        hotTopicsListView.setOnItemClickListener(this);
        // setNestedScrollingEnabled exists on ListView only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            hotTopicsListView.setNestedScrollingEnabled(true);
        }
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if(getLifecycleActivity() instanceof MainAct2) {
            ((MainAct2)getLifecycleActivity()).showInterstitial(new Runnable() {
                @Override
                public void run() {
                    // The flag is read inside the callback, after the interstitial, and compared
                    // as a string; any value other than "1" ignores the tap.
                    if (((Palo)getLifecycleActivity().getApplication()).getmFirebaseRemoteConfig().getString("hot_topics_enable_click").equals("1")) {
                        Intent intent = new Intent(getLifecycleActivity(), SettingsMainActivity.class);
                        intent.putExtra(HotTopicsListFragment.ARG_HOT_TOPIC, hotTopics.get(position));
                        intent.setAction(PaloStatics.ACTION_HOT_TOPICS_LIST);
                        getLifecycleActivity().startActivity(intent);
                    }
                }
            });
        }else {
            if (((Palo) getLifecycleActivity().getApplication()).getmFirebaseRemoteConfig().getString("hot_topics_enable_click").equals("1")) {
                Intent intent = new Intent(getLifecycleActivity(), SettingsMainActivity.class);
                intent.putExtra(HotTopicsListFragment.ARG_HOT_TOPIC, hotTopics.get(position));
                intent.setAction(PaloStatics.ACTION_HOT_TOPICS_LIST);
            getLifecycleActivity().startActivity(intent);
            }
        }
    }
}
