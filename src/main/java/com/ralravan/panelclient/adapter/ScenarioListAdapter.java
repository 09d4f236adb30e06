/*
 * Binds Scenario entries to rows that show a name, a play or stop icon and a spinner, and sends
 * taps to the ScenariosFragment. A tap does not change the entry: it asks the fragment to switch
 * the scenario to the opposite state. The row changes only after setScenarioRunning or
 * restoreState updates the flag and notifies the adapter. restoreState applies a whole state
 * string at once, and refresh rebinds every row.
 */
package com.ralravan.panelclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.irremote.ScenariosFragment;
import com.ralravan.panelclient.media.item.Scenario;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.List;

/**
 * Lists scenarios. Each item's running flag marks whether that scenario runs, and the flag drives
 * the row's icon and spinner.
 */
public class ScenarioListAdapter extends RecyclerView.Adapter<ScenarioListAdapter.ScenarioViewHolder> {

    private List<Scenario> items;
    /**
     * Also supplies the resources for the row icons, so the fragment must be attached to an
     * activity while rows bind.
     */
    private ScenariosFragment listener;

    public ScenarioListAdapter(ScenariosFragment listener, Context context, List<Scenario> items) {
        this.items = items;
        this.listener = listener;
    }

    private void prepareView(View v){

    }

    public class ScenarioViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView runButton;
        public MKLoader runProgress;

        public ScenarioViewHolder(View itemView) {

            super(itemView);

            titleText = itemView.findViewById(R.id.textTitle);
            runButton = itemView.findViewById(R.id.buttonRunScenario);
            runProgress = itemView.findViewById(R.id.scenario_run_progress);
        }
    }

    /**
     * Sets the flag on the first scenario with this id and passes its index to notifyItemChanged.
     * If no id matches, i equals items.size() when passed. Exceptions are ignored.
     */
    public void setScenarioRunning(int scenarioId, boolean status) {
        try {
            int i = 0;

            for (Scenario item : this.items) {
                if (item.getId() == scenarioId) {
                    item.setRunning(status);
                    break;
                }
                i++;
            }
            notifyItemChanged(i);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ScenarioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_scenario, parent, false);

        ScenarioViewHolder viewHolder = new ScenarioViewHolder(view);

        prepareView(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ScenarioViewHolder holder, final int position) {

        final Scenario item = items.get(position);

        holder.titleText.setText(item.getName());
        // The flag is read from the list when the click happens, so the request is the opposite of
        // the last stored state; a running scenario 4 sends setSwitchState(4, false).
        holder.runButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (items.get(position).isRunning())
                    listener.setSwitchState(items.get(position).getId(), false);
                else
                    listener.setSwitchState(items.get(position).getId(), true);
            }
        });

        // Running rows show the stop icon and a visible spinner; stopped rows show the play icon,
        // with the spinner removed from the layout.
        if(items.get(position).isRunning()) {
            holder.runButton.setBackground(listener.getResources().getDrawable(R.drawable.scenario_stop_4));
            holder.runProgress.setVisibility(View.VISIBLE);
        }
        else {
            holder.runButton.setBackground(listener.getResources().getDrawable(R.drawable.scenario_play_4));
            holder.runProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds all rows; exceptions are printed and dropped.
     */
    public void refresh() {
        try {
            notifyDataSetChanged();
            AppController.logDebug("recycle", "notifyDataSetChanged");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses entries of the form id:flag joined by '-', so "4:1-7:0" marks scenario 4 running and
     * 7 stopped. Only a flag of 1 means running, and ids not in the list are skipped. Because '-'
     * separates entries, negative ids cannot be written.
     */
    public void restoreState(String scenariosState) {
        try {

            String[] scenarioSplit = scenariosState.split("-");
            for(String scenario : scenarioSplit){
                for(Scenario item : items){
                    // A malformed entry throws, which ends the loop with the earlier entries
                    // already applied and skips notifyDataSetChanged; the exception is swallowed.
                    if(item.getId() == Integer.parseInt(scenario.split(":")[0])) {
                        item.setRunning((Integer.parseInt(scenario.split(":")[1]) == 1));
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }catch (Exception e){

        }
    }
}
