/*
 * Shows the list of scenarios the server returns and keeps the loading, empty and list containers
 * in step with each request. The host activity must implement all four nested interfaces, since
 * onAttach casts it to each one. onViewCreated builds the adapter over scenariosList, shows the
 * loading container, wires pull-to-refresh to loadScenarios and then calls the host back.
 * loadScenarios posts the stored credentials and passes the response body to onScenariosReceived,
 * which parses it on the UI thread, refills the list, picks a container and switches the list to a
 * two-column grid.
 */
package com.ralravan.panelclient.irremote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.adapter.ScenarioListAdapter;
import com.ralravan.panelclient.api.ApiUrls;
import com.ralravan.panelclient.api.PrefsStore;
import com.ralravan.panelclient.api.SpacingItemDecoration;
import com.ralravan.panelclient.media.item.Scenario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ScenariosFragment extends Fragment {

    private RecyclerView scenariosRecycler;
    /**
     * Held as the base adapter type, so it is cast back to ScenarioListAdapter wherever refresh,
     * setScenarioRunning, restoreState or notifyDataSetChanged is called.
     */
    private RecyclerView.Adapter scenariosAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Passed to the adapter when it is created; onScenariosReceived clears and refills this list
     * and then calls notifyDataSetChanged.
     */
    private ArrayList<Scenario> scenariosList;
    /**
     * After a response or an error, only one of these three containers is visible: the empty
     * container for an empty array, and the list container otherwise.
     */
    private LinearLayout loadingContainer;
    private LinearLayout emptyContainer;
    private LinearLayout listContainer;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * All four listeners point at the host activity; onAttach assigns them, so they are only
     * usable once the fragment is attached.
     */
    ViewReadyListener viewReadyListener;
    PreferenceWriter cache;
    ItemStateListener itemStateListener;
    DataLoadedListener dataLoadedListener;

    public interface ViewReadyListener {
        public void onViewReady();
    }

    public interface ItemStateListener {
        public void onItemToggled(int itemId, boolean newState);
    }

    public interface DataLoadedListener {
        public void onDataLoaded();
    }

    public interface PreferenceWriter {
        public void saveValue(String key, String value);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can create them again, for
     * example after the activity is recreated.
     */
    public ScenariosFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scenarios, container, false);
    }

    /**
     * Forwards the toggle to the host; itemStateListener is set in onAttach, so this must not be
     * called before the fragment is attached.
     */
    public void setSwitchState(int id, boolean status) {
        itemStateListener.onItemToggled(id, status);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast fails if the activity lacks that interface, and the exception is rethrown with
        // a generic message, so the fragment cannot attach to such an activity.
        try {
            cache = (PreferenceWriter) getActivity();
            itemStateListener = (ItemStateListener) getActivity();
            dataLoadedListener = (DataLoadedListener) getActivity();
            viewReadyListener = (ViewReadyListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list must exist before the adapter is built around it on the next line.
        scenariosList = new ArrayList<>();
        scenariosAdapter = new ScenarioListAdapter(this, getActivity(), scenariosList);
        scenariosRecycler = view.findViewById(R.id.list_scenarios_recycleview);
        scenariosRecycler.setAdapter(scenariosAdapter);
        // Tells RecyclerView that adapter changes do not change the view's own size, so it can
        // skip a full relayout on each change.
        scenariosRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        scenariosRecycler.setLayoutManager(layoutManager);
        // RecyclerView stacks item decorations, so this one is added only here, once per created
        // view.
        scenariosRecycler.addItemDecoration(new SpacingItemDecoration(10));
        loadingContainer = view.findViewById(R.id.scenarios_loading_items);
        emptyContainer = view.findViewById(R.id.no_scenarios_available_cotainer);
        listContainer = view.findViewById(R.id.liner_scenarios_container);
        // Stays visible until a parsed response or a request error hides it.
        loadingContainer.setVisibility(View.VISIBLE);
        swipeRefresh = view.findViewById(R.id.scenariosListswipeToRefresh);
        // Pull-to-refresh is the only caller of loadScenarios in this class; both the success path
        // and the error path end by stopping the refresh spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadScenarios();
            }
        });
        initViews(view);
        // The host is notified only after every view and listener above is set, so the host can
        // already call onScenariosReceived or refreshItemState. The view-ready callback runs
        // before the data-loaded callback.
        viewReadyListener.onViewReady();
        dataLoadedListener.onDataLoaded();
        // onConfigurationChanged reads rootView to wait for the next layout pass.
        rootView = view;
    }

    private void initViews(View view) {

    }

    private void loadScenarios() {
        // Builds a form-encoded POST to ApiUrls.scenariosUrl. On success the raw body goes to
        // onScenariosReceived, and the request is sent through AppController's shared queue.
        AppController.logDebug("mbl:", PrefsStore.getMobile(getActivity().getApplicationContext()));
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, ApiUrls.scenariosUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppController.logDebug("scenarios_list", response.toString());
                onScenariosReceived(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list container is shown with whatever items it already had, and
                // the loading container is hidden.
                emptyContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
                cache.saveValue("scenarios", "");
                swipeRefresh.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the values are read
                // from PrefsStore at send time and not when the request is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("UserName", PrefsStore.getUserName(getActivity().getApplicationContext()));
                params.put("Password", PrefsStore.getPassword(getActivity().getApplicationContext()));
                params.put("Mobile", PrefsStore.getUserMobile(getActivity().getApplicationContext()));
                params.put("mbl", PrefsStore.getMobile(getActivity().getApplicationContext()));
                params.put("tkn", PrefsStore.getToken(getActivity().getApplicationContext()));
                return params;
            }
        };
        AppController.addToRequestQueue(jsonRequest);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Waits for the next global layout after the configuration change before switching to the
        // grid.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so it runs only once and not on every later
                // layout pass.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setupGridLayout();
            }
        });
    }

    private View rootView;

    /**
     * Replaces the layout manager with a new two-column grid on each call. This runs after every
     * response and every configuration change, so the list set up as linear in onViewCreated ends
     * up as a grid.
     */
    private void setupGridLayout() {

        // Two-column grid
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        scenariosRecycler.setLayoutManager(glm);

    }

    public void refreshItemState(int id, boolean newState) {
        // The null check lets the host call this before onViewCreated has built the adapter; in
        // that case the call does nothing.
        if (scenariosAdapter != null) {
            ((ScenarioListAdapter) scenariosAdapter).setScenarioRunning(id, newState);
        }
    }

    // Parses the scenarios response and updates the list on the UI thread
    public void onScenariosReceived(final String response) {

        // View changes must happen on the UI thread. This method is public and may be handed a
        // response from any thread; one that comes after the fragment left its activity is dropped.
        if (getActivity() == null)
            return;
        // runOnUiThread runs the block at once when it is called on the UI thread and posts it to
        // the UI thread otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the body is not JSON or has no "scenarios" array, the catch runs before
                    // the list is cleared, so the old items stay.
                    JSONObject
                            jsonObject = new JSONObject(response);
                    JSONArray
                            jsonArray = jsonObject.getJSONArray("scenarios");
                    // The list is cleared before any item is parsed. If, say, the second of three
                    // items lacks "Name", the list ends up holding only the first item and the
                    // catch shows the list container.
                    scenariosList.clear();
                    ((ScenarioListAdapter) scenariosAdapter).refresh();

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        // Only a ManualOrAutomatic value of exactly 1 gives true; 0, 2 or any
                        // other integer gives false.
                        Scenario
                                scenario = new Scenario(jsonObject2.getInt("ScenarioID"), jsonObject2.getString("Name"), jsonObject2.getInt("ManualOrAutomatic") == 1);

                        scenariosList.add(scenario);
                    }

                    // An empty "scenarios" array shows the empty container and no list.
                    if (scenariosList.size() == 0) {
                        emptyContainer.setVisibility(View.VISIBLE);
                        loadingContainer.setVisibility(View.GONE);
                        listContainer.setVisibility(View.GONE);
                    } else {
                        emptyContainer.setVisibility(View.GONE);
                        loadingContainer.setVisibility(View.GONE);
                        listContainer.setVisibility(View.VISIBLE);
                    }
                } catch (
                        JSONException e)

                {
                    e.printStackTrace();
                    // A parse failure hides the loading and empty containers and shows the list
                    // container with whatever items were parsed.
                    emptyContainer.setVisibility(View.GONE);
                    loadingContainer.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                }
                ((ScenarioListAdapter) scenariosAdapter).notifyDataSetChanged();
                // These last steps run after both the success path and the failure path: the grid
                // is applied and the spinner stopped either way.
                setupGridLayout();
                swipeRefresh.setRefreshing(false);
                // Hands the host's PreferenceWriter the key "scenarios" with an empty value after
                // every response.
                cache.saveValue("scenarios", "");
            }
        });

    }

    /**
     * Passes the raw status string to the adapter's restoreState; does nothing while the adapter
     * does not exist yet.
     */
    public void notifyStatusChanged(String status) {
        if (scenariosAdapter != null) {
            ((ScenarioListAdapter) scenariosAdapter).restoreState(status);
        }
    }
}
