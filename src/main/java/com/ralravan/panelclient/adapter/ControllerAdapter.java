/*
 * Turns a flat list of Controller items into rows of device controls and routes taps back to a
 * ControllersFragment. getItemViewType maps the group flag or the device code to a view type.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder casts the holder back
 * and hands every row except the group header to a bind method. The bind methods read cached item
 * state to light buttons and indicators. They also attach listeners that pass a signal code, the
 * controller id and a command string to the fragment. Replies find their item by controller id, or
 * reach it through the ActionCallback and StateCallback objects stored on it; HighlightCallback
 * and HighlightResetTask use the second to flash a row.
 */
package com.ralravan.panelclient.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.api.LabelTables;
import com.ralravan.panelclient.controls.GeneralCurtainButton;
import com.ralravan.panelclient.controls.GeneralGangButton;
import com.ralravan.panelclient.controls.WCGangButton;
import com.ralravan.panelclient.irremote.AirConditionerFragment;
import com.ralravan.panelclient.irremote.ControllersFragment;
import com.ralravan.panelclient.irremote.IrRemoteFireplaceFragment;
import com.ralravan.panelclient.irremote.IrRemoteTvFragment;
import com.ralravan.panelclient.irremote.ThermostatFragment;
import com.ralravan.panelclient.media.item.Controller;
import com.ralravan.panelclient.viewholders.ControllerGroupViewHolder;
import com.ralravan.panelclient.viewholders.ControllerItemViewHolder;
import com.ralravan.panelclient.viewholders.DoubleCurtainViewHolder;
import com.ralravan.panelclient.viewholders.FourGangSwitchViewHolder;
import com.ralravan.panelclient.viewholders.OneGangSwitchViewHolder;
import com.ralravan.panelclient.viewholders.OutletViewHolder;
import com.ralravan.panelclient.viewholders.SingleCurtainViewHolder;
import com.ralravan.panelclient.viewholders.SingleTwoWayDoubleLightingViewHolder;
import com.ralravan.panelclient.viewholders.SingleTwoWayLightingViewHolder;
import com.ralravan.panelclient.viewholders.SingleTwoWaySwitchViewHolder;
import com.ralravan.panelclient.viewholders.ThreeGangSwitchViewHolder;
import com.ralravan.panelclient.viewholders.TwoGangSwitchViewHolder;
import com.ralravan.panelclient.viewholders.TwoWaySwitchViewHolder;
import com.ralravan.panelclient.viewholders.WcSwitchViewHolder;
import com.ralravan.panelclient.viewholders.WifiAquaCoolerViewHolder;

import java.util.List;

/**
 * Adapter for one page of controllers. Each Controller gets one of fifteen row layouts, chosen
 * from its cached flag and its device code. Taps go to the owning ControllersFragment as command
 * strings. Replies come back through setSwitchState, applyRemoteState and the callbacks installed
 * on the items.
 */
public class ControllerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-visible so that HighlightCallback and HighlightResetTask can load their backgrounds
     * from it. The bind methods use it for the relay indicator drawables and requestIrType uses it
     * for the not-ready message.
     */
    Context context;
    /**
     * The list passed to the constructor, held by reference rather than copied, so the caller and
     * the adapter share it. A change made outside addItem needs refresh or another notify call
     * before RecyclerView sees it. Positions given to onBindViewHolder index straight into this
     * list.
     */
    private List<Controller> items;
    /**
     * Receives the outgoing commands and screens. It may be null. The tap handlers in the bind
     * methods and sendCommand check it first and then send nothing, but the group header click in
     * onBindViewHolder calls it without a check.
     */
    private ControllersFragment listener;

    /**
     * Stores the arguments as given, with no null checks. category_items becomes the adapter's
     * live data, and listener may be null as described on the field.
     */
    public ControllerAdapter(ControllersFragment listener, Context context, List<Controller> category_items) {
        this.context = context;
        this.items = category_items;
        this.listener = listener;

        final Handler handler = new Handler();
    }

    /**
     * Finds the first item whose controller id equals controllerId written in decimal, ignoring
     * case (7 matches "7"). It passes the state to the callback that sendCommand last installed on
     * that item. Only the first match is used. If nothing matches, nothing happens.
     */
    public void setSwitchState(int controllerId, boolean state) {
        // Ids are compared as strings because the item keeps its id as a string. For example
        // controllerId 7 becomes "7" and matches an item whose id is "7", but not one whose id is
        // "07".
        for (int i = 0; i < this.items.size(); i++) {
            if (items.get(i).getControllerId().equalsIgnoreCase("" + controllerId)) {
                // Within this adapter a callback is installed only by sendCommand. Rows whose taps
                // call isSectionAllowed directly from the bind methods never get one here, so this
                // line relies on one having been set elsewhere for them.
                items.get(i).getCallback().onStateChanged(state);
                break;
            }
        }
    }

    /**
     * Stores status as the item's timeout and rebinds that row, so the aqua cooler timer text
     * follows the device. status must be a decimal integer, or Integer.parseInt throws out of this
     * method. param is not read. Only the first item with a matching controller id is updated.
     */
    public void applyRemoteState(int controllerId, String param, String status) {
        for (int i = 0; i < this.items.size(); i++) {
            if (items.get(i).getControllerId().equalsIgnoreCase("" + controllerId)) {
                // For example status "90" stores 90, and the rebind shows "90" in the code-21
                // row's timer text. A value such as 45 is stored but matches none of the text
                // branches in bindGroupItem, so the timer text stays as it was.
                items.get(i).setTimeout(Integer.parseInt(status));
                // Rebinding just this position runs bindGroupItem again, which rewires the
                // listeners and reapplies the timer text from the new timeout without touching
                // other rows.
                notifyItemChanged(i);
                break;
            }
        }
    }

    private void recycleView(View convertView) {

    }

    /**
     * Appends item at the end. With three items, i is 3, the item goes to index 3 and RecyclerView
     * is told a row was inserted there. Any exception, for example from a list that cannot grow,
     * is printed and swallowed, so the caller gets no sign that the add failed.
     */
    public void addItem(Controller item) {
        try {
            int i = this.items.size();
            AppController.logDebug("recycle", "position:" + i);
            this.items.add(i, item);
            notifyItemInserted(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds all rows and asks for their view types again. Use it after the shared list was
     * changed from outside the adapter. Exceptions are printed and not rethrown.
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
     * Forwards the command to the fragment, which decides whether the section is allowed. Then
     * installs a HighlightCallback on the item, so the next setSwitchState for its controller id
     * flashes this holder. The callback is installed even when there is no listener and no command
     * went out. holder must be the one bound to item right now, or the flash lands on another row.
     */
    public void sendCommand(
            final ControllerItemViewHolder holder,
            final Controller item,
            int signalSwitch,
            String id,
            final String param) {
        if (ControllerAdapter.this.listener != null) {
            ControllerAdapter.this.listener.isSectionAllowed(signalSwitch, id, param);
        }
        // Each call replaces the item's earlier callback, so a later reply flashes the holder from
        // the most recent tap and not any older one.
        item.setCallback(new HighlightCallback(this, holder));
    }

    /**
     * Shorthand for the new aqua cooler keys in bindGroupItem, its only callers. It fixes signal
     * 21, takes the target id from item, and leaves the caller to choose the param, such as
     * new_aqua_cooler_timer_60. Because it goes through sendCommand, these keys also arm the
     * highlight flash.
     */
    void sendAquaCommand(
            final ControllerItemViewHolder holder,
            final Controller item,
            final String param) {
        sendCommand(holder, item, 21, item.getControllerId(), param);
    }

    /**
     * Asks the device for its IR remote type and opens the matching remote screen when the answer
     * arrives. The item's controller id is parsed as an int, so it must be numeric. The reply
     * handler reads the item's name and controller id.
     */
    public void requestIrType(
            final ControllerItemViewHolder holder,
            final Controller item,
            int signalSwitch,
            String id) {
        if (ControllerAdapter.this.listener != null) {
            // The command carries no parameter. The answer does not come back as a return value;
            // it arrives later through the ActionCallback installed below and stored on the item.
            ControllerAdapter.this.listener.onToggle(
                    Integer.parseInt(item.getControllerId()),
                    signalSwitch,
                    "getIRRemoteControllerType:noparam");
        }
        // Installed after the request is sent.
        item.setListener(new ActionCallback() {
            @Override
            public void onResult(boolean success, String typ, String status) {
                // A failed result is dropped without hiding the progress indicator. The same holds
                // when listener is null, since everything below sits inside that check.
                if (success) {
                    if (ControllerAdapter.this.listener != null) {
                        // The status is checked before the type, so device_not_ready wins even if
                        // a type came with it. On this path the message is shown, progress is
                        // hidden and no remote screen opens.
                        if (status.equalsIgnoreCase("device_not_ready")) {
                            ControllerAdapter.this.listener.showMessage(context.getResources().getString(R.string.ir_device_not_ready_message));
                            AppController.showProgress(false);
                            return;
                        }

                        // An empty type returns before the progress is hidden, so the indicator
                        // raised by the caller stays up.
                        if (typ.isEmpty()) return;
                        AppController.showProgress(false);

                        Fragment fragment;
                        // Only ac, tv and fireplace open a screen. Matching ignores case, so "AC"
                        // opens the air conditioner screen too. The AC screen also gets the
                        // reply's status; the TV and fireplace screens get just the title and the
                        // controller id.
                        if (typ.equalsIgnoreCase("ac")) {
                            fragment = new AirConditionerFragment();
                            Bundle args = new Bundle();
                            args.putString("title", String.valueOf(item.getName()));
                            args.putString("status", status);
                            args.putString("controllerID", String.valueOf(item.getControllerId()));
                            fragment.setArguments(args);
                            ControllerAdapter.this.listener.showFragment(fragment, "FragmentAirConditioner");
                        } else if (typ.equalsIgnoreCase("tv")) {
                            fragment = new IrRemoteTvFragment();
                            Bundle args = new Bundle();
                            args.putString("title", String.valueOf(item.getName()));
                            args.putString("controllerID", String.valueOf(item.getControllerId()));
                            fragment.setArguments(args);
                            ControllerAdapter.this.listener.showFragment(fragment, "FragmentTV");
                        } else if (typ.equalsIgnoreCase("stb")) {
                            // For stb, projector, dvd, aircleaner, fan, slr, ottbox and any
                            // unknown type, fragment stays null and no screen opens, though the
                            // progress indicator was already hidden above.
                            fragment = null;
                        } else if (typ.equalsIgnoreCase("projector")) {
                            fragment = null;
                        } else if (typ.equalsIgnoreCase("dvd")) {
                            fragment = null;
                        } else if (typ.equalsIgnoreCase("fireplace")) {
                            fragment = new IrRemoteFireplaceFragment();
                            Bundle args = new Bundle();
                            args.putString("title", String.valueOf(item.getName()));
                            args.putString("controllerID", String.valueOf(item.getControllerId()));
                            fragment.setArguments(args);
                            ControllerAdapter.this.listener.showFragment(fragment, "FragmentFirePlace");
                        } else if (typ.equalsIgnoreCase("aircleaner")) {
                            fragment = null;
                        } else if (typ.equalsIgnoreCase("fan")) {
                            fragment = null;
                        } else if (typ.equalsIgnoreCase("slr")) {
                            fragment = null;
                        } else if (typ.equalsIgnoreCase("ottbox")) {
                            fragment = null;
                        } else {
                            fragment = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * The group flag is tested before the code, so a group item becomes type 0 whatever its code.
     * Codes map as 12 to 1, 13 to 2, 14 to 3, 15 to 4, 22 to 5, 23 to 6, 30 to 7, 31 to 8, 26 to
     * 9, 27 to 10, 25 to 11, 28 to 12 and 29 to 13. Every other code, including 1, 6, 9, 11, 16,
     * 17, 21 and 24, falls to type 14 and bindGroupItem. These numbers must stay in step with the
     * branches of onCreateViewHolder and onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).isGroup()) {
            return 0;
        } else if (items.get(position).getCode() == 12) {
            return 1;
        } else if (items.get(position).getCode() == 13) {
            return 2;
        } else if (items.get(position).getCode() == 14) {
            return 3;
        } else if (items.get(position).getCode() == 15) {
            return 4;
        } else if (items.get(position).getCode() == 22) {
            return 5;
        } else if (items.get(position).getCode() == 23) {
            return 6;
        } else if (items.get(position).getCode() == 30) {
            return 7;
        } else if (items.get(position).getCode() == 31) {
            return 8;
        } else if (items.get(position).getCode() == 26) {
            return 9;
        } else if (items.get(position).getCode() == 27) {
            return 10;
        } else if (items.get(position).getCode() == 25) {
            return 11;
        } else if (items.get(position).getCode() == 28) {
            return 12;
        } else if (items.get(position).getCode() == 29) {
            return 13;
        }
        return 14;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Picks the layout and holder class from the type chosen by getItemViewType. Any value not
     * matched, which is 14 in practice, gets list_item_controller and the generic
     * ControllerItemViewHolder that bindGroupItem configures per code.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        RecyclerView.ViewHolder vh;
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (itemType == 0) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself;
            // passing true would attach it twice.
            itemView = inflater.inflate(R.layout.item_controller_group, parent, false);
            vh = new ControllerGroupViewHolder(itemView);
        } else if (itemType == 1) {
            itemView = inflater.inflate(R.layout.item_controller_one_gang_wifi, parent, false);
            vh = new OneGangSwitchViewHolder(itemView);
        } else if (itemType == 2) {
            itemView = inflater.inflate(R.layout.item_controller_two_gang_wifi, parent, false);
            vh = new TwoGangSwitchViewHolder(itemView);
        } else if (itemType == 3) {
            itemView = inflater.inflate(R.layout.item_controller_three_gang_wifi, parent, false);
            vh = new ThreeGangSwitchViewHolder(itemView);
        } else if (itemType == 4) {
            itemView = inflater.inflate(R.layout.item_controller_four_gang_wifi, parent, false);
            vh = new FourGangSwitchViewHolder(itemView);
        } else if (itemType == 5) {
            itemView = inflater.inflate(R.layout.item_controller_single_two_way_wifi, parent, false);
            vh = new SingleTwoWaySwitchViewHolder(itemView);
        } else if (itemType == 6) {
            itemView = inflater.inflate(R.layout.item_controller_double_two_way_wifi, parent, false);
            vh = new TwoWaySwitchViewHolder(itemView);
        } else if (itemType == 7) {
            itemView = inflater.inflate(R.layout.item_controller_single_two_way_single_lighting_wifi, parent, false);
            vh = new SingleTwoWayLightingViewHolder(itemView);
        } else if (itemType == 8) {
            itemView = inflater.inflate(R.layout.item_controller_single_two_way_double_lighting_wifi, parent, false);
            vh = new SingleTwoWayDoubleLightingViewHolder(itemView);
        } else if (itemType == 9) {
            itemView = inflater.inflate(R.layout.item_controller_outlet_wifi, parent, false);
            vh = new OutletViewHolder(itemView);
        } else if (itemType == 10) {
            itemView = inflater.inflate(R.layout.item_controller_aqua_cooler_wifi, parent, false);
            vh = new WifiAquaCoolerViewHolder(itemView);
        } else if (itemType == 11) {
            itemView = inflater.inflate(R.layout.item_controller_single_curtain_wifi, parent, false);
            vh = new SingleCurtainViewHolder(itemView);
        } else if (itemType == 12) {
            itemView = inflater.inflate(R.layout.item_controller_double_curtain_wifi, parent, false);
            vh = new DoubleCurtainViewHolder(itemView);
        } else if (itemType == 13) {
            itemView = inflater.inflate(R.layout.item_controller_wc_wifi, parent, false);
            vh = new WcSwitchViewHolder(itemView);
        } else {
            itemView = inflater.inflate(R.layout.list_item_controller, parent, false);
            vh = new ControllerItemViewHolder(itemView);
        }
        recycleView(itemView);
        return vh;
    }


    /**
     * Reads the item again by position, so the list must not have changed since the last notify
     * call. It branches on the holder's own view type rather than the item's, and RecyclerView
     * only hands over a holder created for this position's type, so each cast below matches the
     * class built in onCreateViewHolder. Rows of types 1 to 14 get their title and cover state
     * here before their bind method runs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {


        Controller item = items.get(position);
        // Same object as item. This final reference is the one the group header's click listener
        // captures.
        final Controller itemMain = items.get(position);
        // True for an enabled item. A disabled item keeps its cover visible and clickable; an
        // enabled one hides the cover and turns off its clicks.
        boolean tag = itemMain.isEnabled();
        Log.i("access", item.getName() + item.isEnabled());
        if (viewHolder.getItemViewType() == 0) {
            ControllerGroupViewHolder holder = (ControllerGroupViewHolder) viewHolder;

            holder.groupTitleText.setText(item.getName());
            holder.groupItemContainer.setVisibility(View.VISIBLE);

            holder.groupItemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The group header passes the whole item to the fragment rather than a command
                    // string. Unlike the control taps, it does not check listener for null first.
                    listener.applyControllerState(itemMain);
                }
            });


        } else if (viewHolder.getItemViewType() == 1) {
            OneGangSwitchViewHolder holder = (OneGangSwitchViewHolder) viewHolder;

            holder.titleView.setText(item.getName());
            holder.coverContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverContainer.setClickable(!tag);

            // Each bind method checks the item's code again and binds nothing on a mismatch.
            // getItemViewType routes only the matching code to this type, so the check passes in
            // normal use. The title is also set a second time inside most of them.
            bindOneGang(holder, item);

        } else if (viewHolder.getItemViewType() == 2) {
            TwoGangSwitchViewHolder holder = (TwoGangSwitchViewHolder) viewHolder;

            holder.titleText.setText(item.getName());
            holder.coverButtonsContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverButtonsContainer.setClickable(!tag);

            bindTwoGang(holder, item);

        } else if (viewHolder.getItemViewType() == 3) {
            ThreeGangSwitchViewHolder holder = (ThreeGangSwitchViewHolder) viewHolder;

            holder.titleText.setText(item.getName());
            holder.coverButtonsContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverButtonsContainer.setClickable(!tag);

            bindThreeGang(holder, item);

        } else if (viewHolder.getItemViewType() == 4) {
            FourGangSwitchViewHolder holder = (FourGangSwitchViewHolder) viewHolder;

            holder.titleView.setText(item.getName());
            holder.coverContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverContainer.setClickable(!tag);

            bindFourGang(holder, item);

        } else if (viewHolder.getItemViewType() == 5) {
            SingleTwoWaySwitchViewHolder holder = (SingleTwoWaySwitchViewHolder) viewHolder;

            holder.titleText.setText(item.getName());
            holder.coverButtonsContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverButtonsContainer.setClickable(!tag);

            bindSingleTwoWay(holder, item);

        } else if (viewHolder.getItemViewType() == 6) {
            TwoWaySwitchViewHolder holder = (TwoWaySwitchViewHolder) viewHolder;

            holder.titleView.setText(item.getName());
            holder.coverContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverContainer.setClickable(!tag);

            bindDoubleTwoWay(holder, item);

        } else if (viewHolder.getItemViewType() == 7) {
            SingleTwoWayLightingViewHolder holder = (SingleTwoWayLightingViewHolder) viewHolder;

            holder.titleView.setText(item.getName());
            holder.coverContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverContainer.setClickable(!tag);

            bindSingleLighting(holder, item);

        } else if (viewHolder.getItemViewType() == 8) {
            SingleTwoWayDoubleLightingViewHolder holder = (SingleTwoWayDoubleLightingViewHolder) viewHolder;

            holder.titleView.setText(item.getName());
            holder.coverContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverContainer.setClickable(!tag);

            bindDoubleLighting(holder, item);

        } else if (viewHolder.getItemViewType() == 9) {
            OutletViewHolder holder = (OutletViewHolder) viewHolder;

            holder.titleView.setText(item.getName());
            holder.coverContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverContainer.setClickable(!tag);

            bindOutlet(holder, item);

        } else if (viewHolder.getItemViewType() == 10) {
            WifiAquaCoolerViewHolder holder = (WifiAquaCoolerViewHolder) viewHolder;

            holder.titleView.setText(item.getName());
            holder.coverContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverContainer.setClickable(!tag);

            bindAquaCooler(holder, item);

        } else if (viewHolder.getItemViewType() == 11) {
            SingleCurtainViewHolder holder = (SingleCurtainViewHolder) viewHolder;

            holder.titleView.setText(item.getName());
            holder.coverContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverContainer.setClickable(!tag);


            bindSingleCurtain(holder, item);

        } else if (viewHolder.getItemViewType() == 12) {
            DoubleCurtainViewHolder holder = (DoubleCurtainViewHolder) viewHolder;

            holder.titleView.setText(item.getName());
            holder.coverContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverContainer.setClickable(!tag);

            bindDoubleCurtain(holder, item);

        } else if (viewHolder.getItemViewType() == 13) {
            WcSwitchViewHolder holder = (WcSwitchViewHolder) viewHolder;

            holder.titleText.setText(item.getName());
            holder.coverButtonsContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverButtonsContainer.setClickable(!tag);

            bindWc(holder, item);

        } else {
            ControllerItemViewHolder holder = (ControllerItemViewHolder) viewHolder;

            holder.titleText.setText(item.getName());
            holder.coverButtonsContainer.setVisibility(tag ? View.GONE : View.VISIBLE);
            holder.coverButtonsContainer.setClickable(!tag);

            // This holder class serves several device kinds, so bindGroupItem chooses which
            // controls to show from the item's code.
            bindGroupItem(holder, item);

        }
    }

    private void bindAquaCooler(WifiAquaCoolerViewHolder holder, Controller item) {

    }


    private void bindOutlet(OutletViewHolder holder, Controller item) {

    }

    /**
     * Double curtain (code 28). Each button's lit state comes from a different flag: curtain 1
     * open/close from isCurtain1Opening/isCurtain1Closing, curtain 2 open/close from
     * isCurtain2Opening/isCurtain2Closing. Commands name the curtain by number before the colon, as
     * in "setWifiCurtainState|2:Close".
     */
    private void bindDoubleCurtain(final DoubleCurtainViewHolder holder, final Controller item) {
        if (item.getCode() != 28) return;
        holder.titleView.setText(item.getName());
        holder.doubleCurtainContainer.setVisibility(View.VISIBLE);

        holder.curtain1OpenButton.setVisibility(View.VISIBLE);
        ((GeneralCurtainButton) holder.curtain1OpenButton).setGeneralCurtainButtonOnOrOff(item.isCurtain1Opening());
        ((GeneralCurtainButton) holder.curtain1OpenButton).setOpenOrClose(true);
        holder.curtain1CloseButton.setVisibility(View.VISIBLE);
        ((GeneralCurtainButton) holder.curtain1CloseButton).setGeneralCurtainButtonOnOrOff(item.isCurtain1Closing());
        ((GeneralCurtainButton) holder.curtain1CloseButton).setOpenOrClose(false);

        holder.curtain2OpenButton.setVisibility(View.VISIBLE);
        ((GeneralCurtainButton) holder.curtain2OpenButton).setGeneralCurtainButtonOnOrOff(item.isCurtain2Opening());
        ((GeneralCurtainButton) holder.curtain2OpenButton).setOpenOrClose(true);
        holder.curtain2CloseButton.setVisibility(View.VISIBLE);
        ((GeneralCurtainButton) holder.curtain2CloseButton).setGeneralCurtainButtonOnOrOff(item.isCurtain2Closing());
        ((GeneralCurtainButton) holder.curtain2CloseButton).setOpenOrClose(false);



        // Returning false leaves the long press unconsumed, so Android still delivers the click
        // when the finger lifts and the curtain command goes out as for a tap.
        holder.curtain1OpenButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        holder.curtain1CloseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        holder.curtain2OpenButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        holder.curtain2CloseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });

        // The tap only asks the fragment to send. No item flag changes here, so the button's light
        // changes only after the item is updated elsewhere and the row is rebound.
        holder.curtain1OpenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(28, item.getControllerId(), "setWifiCurtainState|1:Open");
                }

            }
        });


        holder.curtain1CloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(28, item.getControllerId(), "setWifiCurtainState|1:Close");
                }

            }
        });

        holder.curtain2OpenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(28, item.getControllerId(), "setWifiCurtainState|2:Open");
                }

            }
        });

        holder.curtain2CloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(28, item.getControllerId(), "setWifiCurtainState|2:Close");
                }

            }
        });


    }

    /**
     * Double two-way switch (code 23). Both buttons and both indicators read getTouchState. A touch
     * state of 0 is off, and anything else lights the button.
     */
    private void bindDoubleTwoWay(final TwoWaySwitchViewHolder holder, final Controller item) {

        if (item.getCode() != 23) return;
        holder.switchContainer.setVisibility(View.VISIBLE);
        holder.switch1Button.setVisibility(View.VISIBLE);
        holder.switch2Button.setVisibility(View.VISIBLE);


        ((GeneralGangButton) holder.switch1Button).setGeneralGangOnOrOff(item.getTouchState(1) == 0 ? 0 : 1);
        ((GeneralGangButton) holder.switch2Button).setGeneralGangOnOrOff(item.getTouchState(2) == 0 ? 0 : 1);

        // The indicator reacts only to 0 and 1. Any other touch state lights the button above but
        // leaves the indicator background as it was, which on a reused holder is the last item's.
        if (item.getTouchState(1) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relay1Indicator.setBackground(myDrawable);
        } else if (item.getTouchState(1) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relay1Indicator.setBackground(myDrawable);
        }

        if (item.getTouchState(2) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relay2Indicator.setBackground(myDrawable);
        } else if (item.getTouchState(2) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relay2Indicator.setBackground(myDrawable);
        }


        // Both switches send Toggle under signal 23 rather than a target state, so the device
        // decides the new state and the display follows once the item is updated.
        holder.switch1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(23, item.getControllerId(), "setMultiGangWifiTwoWaySwitchState|1:Toggle");
                }

            }
        });

        holder.switch2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(23, item.getControllerId(), "setMultiGangWifiTwoWaySwitchState|2:Toggle");
                }

            }
        });


    }

    /**
     * Four-gang switch (code 15). Button state is inverted from getLedState: LED state 0 lights the
     * gang, and any other value shows it off. The relay indicators read getRelayState instead, so a
     * button and its indicator can disagree.
     */
    private void bindFourGang(final FourGangSwitchViewHolder holder, final Controller item) {
        if (item.getCode() != 15) return;
        holder.titleView.setText(item.getName());
        holder.switchContainer.setVisibility(View.VISIBLE);
        holder.extraKeysButton.setVisibility(View.VISIBLE);

        // Example of the inverted LED rule: LED state 0 gives setGeneralGangOnOrOff(1), a lit
        // gang, while LED states 1 or 2 give 0, an unlit one.
        holder.gang1Button.setVisibility(View.VISIBLE);
        holder.gang1Button.setTag(item.getControllerId());
        ((GeneralGangButton) holder.gang1Button).setGeneralGangOnOrOff(item.getLedState(1) == 0 ? 1 : 0);
        ((GeneralGangButton) holder.gang1Button).setGeneralGangTitle(item.getGangTitle(1));

        holder.gang2Button.setVisibility(View.VISIBLE);
        holder.gang2Button.setTag(item.getControllerId());
        ((GeneralGangButton) holder.gang2Button).setGeneralGangOnOrOff(item.getLedState(2) == 0 ? 1 : 0);
        ((GeneralGangButton) holder.gang2Button).setGeneralGangTitle(item.getGangTitle(2));
        holder.gang3Button.setVisibility(View.VISIBLE);
        holder.gang3Button.setTag(item.getControllerId());
        ((GeneralGangButton) holder.gang3Button).setGeneralGangOnOrOff(item.getLedState(3) == 0 ? 1 : 0);
        ((GeneralGangButton) holder.gang3Button).setGeneralGangTitle(item.getGangTitle(3));
        holder.gang4Button.setVisibility(View.VISIBLE);
        holder.gang4Button.setTag(item.getControllerId());
        ((GeneralGangButton) holder.gang4Button).setGeneralGangOnOrOff(item.getLedState(4) == 0 ? 1 : 0);
        ((GeneralGangButton) holder.gang4Button).setGeneralGangTitle(item.getGangTitle(4));

        // Relay states other than 0 and 1 leave the indicator's previous background in place,
        // which on a reused holder came from the last item bound.
        if (item.getRelayState(1) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relay1Indicator.setBackground(myDrawable);
        } else if (item.getRelayState(1) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relay1Indicator.setBackground(myDrawable);
        }

        if (item.getRelayState(2) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relay2Indicator.setBackground(myDrawable);
        } else if (item.getRelayState(2) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relay2Indicator.setBackground(myDrawable);
        }
        if (item.getRelayState(3) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relay3Indicator.setBackground(myDrawable);
        } else if (item.getRelayState(3) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relay3Indicator.setBackground(myDrawable);
        }
        if (item.getRelayState(4) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relay4Indicator.setBackground(myDrawable);
        } else if (item.getRelayState(4) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relay4Indicator.setBackground(myDrawable);
        }


        // As on the curtain rows, returning false lets the tap still fire when the finger lifts,
        // so a long press also sends a toggle.
        holder.gang1Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        holder.gang2Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        holder.gang3Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        holder.gang4Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });

        // The four gangs differ only in the gang number before the colon. Signal 15 and
        // setMultiGangWifiSwitchState are shared by all four.
        holder.gang1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(15, item.getControllerId(), "setMultiGangWifiSwitchState|1:Toggle");
                }

            }
        });

        holder.gang2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(15, item.getControllerId(), "setMultiGangWifiSwitchState|2:Toggle");
                }

            }
        });

        holder.gang3Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(15, item.getControllerId(), "setMultiGangWifiSwitchState|3:Toggle");
                }

            }
        });

        holder.gang4Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(15, item.getControllerId(), "setMultiGangWifiSwitchState|4:Toggle");
                }

            }
        });


    }

    /**
     * One-gang switch (code 12). It follows the gang rules: inverted getLedState for the button and
     * getRelayState for the indicator.
     */
    private void bindOneGang(final OneGangSwitchViewHolder holder, final Controller item) {
        if (item.getCode() != 12) return;
        holder.titleView.setText(item.getName());
        holder.switchContainer.setVisibility(View.VISIBLE);
        holder.extraKeysButton.setVisibility(View.VISIBLE);

        holder.gang1Button.setVisibility(View.VISIBLE);
        ((GeneralGangButton) holder.gang1Button).setGeneralGangOnOrOff(item.getLedState(1) == 0 ? 1 : 0);
        ((GeneralGangButton) holder.gang1Button).setGeneralGangTitle(item.getGangTitle(1));
        if (item.getRelayState(1) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relay1Indicator.setBackground(myDrawable);
        } else if (item.getRelayState(1) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relay1Indicator.setBackground(myDrawable);
        }

        holder.gang1Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        // The one-, two-, three- and four-gang rows share this command string. Only the signal
        // code, 12 here, tells them apart.
        holder.gang1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(12, item.getControllerId(), "setMultiGangWifiSwitchState|1:Toggle");
                }

            }
        });


    }

    /**
     * Single curtain (code 25). Open is lit from isCurtain1Opening and close from
     * isCurtain1Closing, matching curtain 1 in bindDoubleCurtain.
     */
    private void bindSingleCurtain(final SingleCurtainViewHolder holder, final Controller item) {
        if (item.getCode() != 25) return;
        holder.titleView.setText(item.getName());
        holder.curtainContainer.setVisibility(View.VISIBLE);
        holder.extraKeysButton.setVisibility(View.VISIBLE);

        holder.openButton.setVisibility(View.VISIBLE);

        ((GeneralCurtainButton) holder.openButton).setGeneralCurtainButtonOnOrOff(item.isCurtain1Opening());
        ((GeneralCurtainButton) holder.openButton).setOpenOrClose(true);
        holder.closeButton.setVisibility(View.VISIBLE);
        ((GeneralCurtainButton) holder.closeButton).setGeneralCurtainButtonOnOrOff(item.isCurtain1Closing());
        ((GeneralCurtainButton) holder.closeButton).setOpenOrClose(false);


        holder.openButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        holder.closeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });

        // Sends the same setWifiCurtainState|1 commands as curtain 1 of the double curtain row,
        // but under signal 25 instead of 28.
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(25, item.getControllerId(), "setWifiCurtainState|1:Open");
                }

            }
        });


        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(25, item.getControllerId(), "setWifiCurtainState|1:Close");
                }

            }
        });


    }

    /**
     * Two-way switch with double lighting (code 31). Gangs 1 and 2 follow the gang-switch rules:
     * inverted getLedState, with getRelayState indicators. Gang 3 follows the two-way rule:
     * getTouchState, with 0 as off. All three send the two-way command under code 31.
     */
    private void bindDoubleLighting(final SingleTwoWayDoubleLightingViewHolder holder, final Controller item) {

        if (item.getCode() != 31) return;
        holder.switchContainer.setVisibility(View.VISIBLE);

        holder.gang1Button.setVisibility(View.VISIBLE);
        holder.gang2Button.setVisibility(View.VISIBLE);
        // Example: LED states 0 and 1 with touch state 1 show gang 1 lit, gang 2 off and gang 3
        // lit. The indicators follow relay states 1 and 2 and touch state 3.
        holder.gang3Button.setVisibility(View.VISIBLE);


        ((GeneralGangButton) holder.gang1Button).setGeneralGangOnOrOff(item.getLedState(1) == 0 ? 1 : 0);
        ((GeneralGangButton) holder.gang2Button).setGeneralGangOnOrOff(item.getLedState(2) == 0 ? 1 : 0);
        ((GeneralGangButton) holder.gang3Button).setGeneralGangOnOrOff(item.getTouchState(3) == 0 ? 0 : 1);

        if (item.getRelayState(1) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relay1Indicator.setBackground(myDrawable);
        } else if (item.getRelayState(1) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relay1Indicator.setBackground(myDrawable);
        }

        if (item.getRelayState(2) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relay2Indicator.setBackground(myDrawable);
        } else if (item.getRelayState(2) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relay2Indicator.setBackground(myDrawable);
        }

        if (item.getTouchState(3) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relay3Indicator.setBackground(myDrawable);
        } else if (item.getTouchState(3) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relay3Indicator.setBackground(myDrawable);
        }


        holder.gang1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(31, item.getControllerId(), "setMultiGangWifiTwoWaySwitchState|1:Toggle");
                }

            }
        });

        holder.gang2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(31, item.getControllerId(), "setMultiGangWifiTwoWaySwitchState|2:Toggle");
                }

            }
        });
        holder.gang3Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(31, item.getControllerId(), "setMultiGangWifiTwoWaySwitchState|3:Toggle");
                }

            }
        });


    }

    /**
     * Two-way switch with single lighting (code 30). Gang 1 uses inverted getLedState and
     * getRelayState. Gang 2 uses getTouchState, with 0 as off.
     */
    private void bindSingleLighting(final SingleTwoWayLightingViewHolder holder, final Controller item) {

        if (item.getCode() != 30) return;
        holder.switchContainer.setVisibility(View.VISIBLE);
        holder.gang1Button.setVisibility(View.VISIBLE);
        // Example: LED state 1 and touch state 2 show gang 1 off, because 1 is not 0, and gang 2
        // lit, because any nonzero touch state lights it. The gang 2 indicator keeps its old
        // background, because 2 is neither 0 nor 1.
        holder.gang2Button.setVisibility(View.VISIBLE);


        ((GeneralGangButton) holder.gang1Button).setGeneralGangOnOrOff(item.getLedState(1) == 0 ? 1 : 0);
        ((GeneralGangButton) holder.gang2Button).setGeneralGangOnOrOff(item.getTouchState(2) == 0 ? 0 : 1);


        if (item.getRelayState(1) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relay1Indicator.setBackground(myDrawable);
        } else if (item.getRelayState(1) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relay1Indicator.setBackground(myDrawable);
        }

        if (item.getTouchState(2) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relay2Indicator.setBackground(myDrawable);
        } else if (item.getTouchState(2) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relay2Indicator.setBackground(myDrawable);
        }


        // Both gangs use signal 30 and the two-way command, numbered 1 and 2, even though gang 1
        // is displayed from LED and relay states.
        holder.gang1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(30, item.getControllerId(), "setMultiGangWifiTwoWaySwitchState|1:Toggle");
                }

            }
        });

        holder.gang2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(30, item.getControllerId(), "setMultiGangWifiTwoWaySwitchState|2:Toggle");
                }

            }
        });


    }

    /**
     * Single two-way switch (code 22). The button and the status indicator both come from
     * getTouchState(1). The title comes from getGangTitle(1).
     */
    private void bindSingleTwoWay(final SingleTwoWaySwitchViewHolder holder, final Controller item) {
        if (item.getCode() != 22) return;
        holder.titleText.setText(item.getName());
        holder.switchContainer.setVisibility(View.VISIBLE);

        holder.switch1Button.setVisibility(View.VISIBLE);
        ((GeneralGangButton) holder.switch1Button).setGeneralGangOnOrOff(item.getTouchState(1) == 0 ? 0 : 1);
        ((GeneralGangButton) holder.switch1Button).setGeneralGangTitle(item.getGangTitle(1));

        if (item.getTouchState(1) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.statusIndicator.setBackground(myDrawable);
        } else if (item.getTouchState(1) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.statusIndicator.setBackground(myDrawable);
        }


        // The single gang is sent as gang 1 of the two-way command under signal 22.
        holder.switch1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(22, item.getControllerId(), "setMultiGangWifiTwoWaySwitchState|1:Toggle");
                }

            }
        });


    }

    /**
     * Three-gang switch (code 14), following the same scheme as bindFourGang. A button is lit when
     * its LED state is 0, an indicator follows its relay state, and a tap sends
     * setMultiGangWifiSwitchState with the gang number and Toggle under signal 14. This holder
     * names its indicators relayOne, relayTwo and relayThree rather than relay1 to relay3.
     */
    private void bindThreeGang(final ThreeGangSwitchViewHolder holder, final Controller item) {
        if (item.getCode() != 14) return;
        holder.titleText.setText(item.getName());
        holder.switchContainer.setVisibility(View.VISIBLE);
        holder.extraKeysButton.setVisibility(View.VISIBLE);
        holder.gang1Button.setVisibility(View.VISIBLE);
        holder.gang1Button.setTag(item.getControllerId());
        ((GeneralGangButton) holder.gang1Button).setGeneralGangOnOrOff(item.getLedState(1) == 0 ? 1 : 0);
        ((GeneralGangButton) holder.gang1Button).setGeneralGangTitle(item.getGangTitle(1));
        holder.gang2Button.setVisibility(View.VISIBLE);
        holder.gang2Button.setTag(item.getControllerId());
        ((GeneralGangButton) holder.gang2Button).setGeneralGangOnOrOff(item.getLedState(2) == 0 ? 1 : 0);
        ((GeneralGangButton) holder.gang2Button).setGeneralGangTitle(item.getGangTitle(2));
        holder.gang3Button.setVisibility(View.VISIBLE);
        holder.gang3Button.setTag(item.getControllerId());
        ((GeneralGangButton) holder.gang3Button).setGeneralGangOnOrOff(item.getLedState(3) == 0 ? 1 : 0);
        ((GeneralGangButton) holder.gang3Button).setGeneralGangTitle(item.getGangTitle(3));

        // Example: relay states 1, 0 and 5 give indicators on, off, and unchanged from their
        // previous background.
        if (item.getRelayState(1) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relayOneIndicator.setBackground(myDrawable);
        } else if (item.getRelayState(1) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relayOneIndicator.setBackground(myDrawable);
        }

        if (item.getRelayState(2) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relayTwoIndicator.setBackground(myDrawable);
        } else if (item.getRelayState(2) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relayTwoIndicator.setBackground(myDrawable);
        }
        if (item.getRelayState(3) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relayThreeIndicator.setBackground(myDrawable);
        } else if (item.getRelayState(3) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relayThreeIndicator.setBackground(myDrawable);
        }


        // Returning false here also lets the click follow the long press, so holding a gang
        // toggles it like a tap.
        holder.gang1Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        holder.gang2Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        holder.gang3Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        holder.gang1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(14, item.getControllerId(), "setMultiGangWifiSwitchState|1:Toggle");
                }

            }
        });
        holder.gang2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(14, item.getControllerId(), "setMultiGangWifiSwitchState|2:Toggle");
                }

            }
        });
        holder.gang3Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(14, item.getControllerId(), "setMultiGangWifiSwitchState|3:Toggle");
                }

            }
        });


    }

    /**
     * Two-gang switch (code 13), following the gang rules with two gangs under signal 13. LED
     * state 0 lights a button, a relay state of 0 or 1 picks its indicator background, and a tap
     * sends a Toggle for that gang number.
     */
    private void bindTwoGang(final TwoGangSwitchViewHolder holder, final Controller item) {
        if (item.getCode() != 13) return;
        holder.titleText.setText(item.getName());
        holder.switchContainer.setVisibility(View.VISIBLE);
        holder.extraKeysButton.setVisibility(View.VISIBLE);
        holder.gang1Button.setVisibility(View.VISIBLE);
        holder.gang1Button.setTag(item.getControllerId());
        ((GeneralGangButton) holder.gang1Button).setGeneralGangOnOrOff(item.getLedState(1) == 0 ? 1 : 0);
        ((GeneralGangButton) holder.gang1Button).setGeneralGangTitle(item.getGangTitle(1));
        holder.gang2Button.setVisibility(View.VISIBLE);
        holder.gang2Button.setTag(item.getControllerId());
        ((GeneralGangButton) holder.gang2Button).setGeneralGangOnOrOff(item.getLedState(2) == 0 ? 1 : 0);
        ((GeneralGangButton) holder.gang2Button).setGeneralGangTitle(item.getGangTitle(2));

        if (item.getRelayState(1) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relayOneIndicator.setBackground(myDrawable);
        } else if (item.getRelayState(1) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relayOneIndicator.setBackground(myDrawable);
        }

        if (item.getRelayState(2) == 0) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_off_bg);
            holder.relayTwoIndicator.setBackground(myDrawable);
        } else if (item.getRelayState(2) == 1) {
            Drawable myDrawable = context.getResources().getDrawable(R.drawable.relay_status_indicator_on_bg);
            holder.relayTwoIndicator.setBackground(myDrawable);
        }

        // Returning false leaves the long press unconsumed, so the click listener below still runs
        // on release.
        holder.gang1Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });

        holder.gang2Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });


        holder.gang1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(13, item.getControllerId(), "setMultiGangWifiSwitchState|1:Toggle");
                }

            }
        });

        holder.gang2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(13, item.getControllerId(), "setMultiGangWifiSwitchState|2:Toggle");
                }

            }
        });

    }

    /**
     * WC switch (code 29). Unlike the gang buttons, the light is not inverted: metric 0 is off and
     * anything else is on. The fan state comes from isWcFanOn. A tap sends a single toggle with no
     * gang number.
     */
    private void bindWc(final WcSwitchViewHolder holder, final Controller item) {
        if (item.getCode() != 29) return;
        holder.switchContainer.setVisibility(View.VISIBLE);
        // Example: LED state 0 shows the light off and 3 shows it on. This is the reverse of
        // bindOneGang, where LED state 0 lights the button.
        holder.lightButton.setVisibility(View.VISIBLE);

        ((WCGangButton) holder.lightButton).setWCLightOnOrOff(item.getLedState(1) == 0 ? 0 : 1);
        ((WCGangButton) holder.lightButton).setWCFanOnOrOff(item.isWcFanOn());

        // The light button is the only control given a listener. The fan part only reflects
        // isWcFanOn and sends nothing of its own.
        holder.lightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.isSectionAllowed(29, item.getControllerId(), "setWifiWCState|Toggle");
                }

            }
        });

    }

    /**
     * Configures the shared ControllerItemViewHolder for codes 1, 16, 21, 17, 24, 9, 11 and 6.
     * Each case starts with hideAllControls, because this holder may last have shown another
     * device's controls, and then shows its own. A code with no case changes nothing here, so the
     * row keeps whatever the holder showed before. Most keys go through sendCommand and arm the
     * highlight flash; the thermostat and IR keys open screens instead.
     */
    private void bindGroupItem(final ControllerItemViewHolder holder, final Controller item) {
        switch (item.getCode()) {
            case 1:
                hideAllControls(holder);
                holder.titleText.setText(item.getName());
                holder.lampOnButton.setVisibility(View.VISIBLE);
                holder.lampOffButton.setVisibility(View.VISIBLE);
                holder.lampButtonsContainer.setVisibility(View.VISIBLE);
                holder.lampOnButton.setTag(item.getControllerId());
                holder.lampOffButton.setTag(item.getControllerId());
                holder.lampOnButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The progress indicator is raised with timeout 4 before the command goes
                        // out. The code-21 keys below skip this step.
                        AppController.showProgressWithTimeout(true, 4, "");
                        // Signal 1 with plain on and off. The reply comes back through
                        // setSwitchState, and the callback sendCommand installs flashes this row
                        // only when the reported state is true.
                        ControllerAdapter.this.sendCommand(holder, item, 1, item.getControllerId(), "on");
                    }
                });
                holder.lampOffButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppController.showProgressWithTimeout(true, 4, "");
                        ControllerAdapter.this.sendCommand(holder, item, 1, item.getControllerId(), "off");
                    }
                });

                break;
            case 16:
                hideAllControls(holder);
                holder.titleText.setText(item.getName());
                holder.remoteButton.setVisibility(View.VISIBLE);
                holder.remoteButton.setTag(item.getControllerId());
                holder.remoteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppController.showProgressWithTimeout(true, 4, "");
                        // A single press command. Nothing here tracks an on or off state, so the
                        // row shows no state for this device.
                        ControllerAdapter.this.sendCommand(holder, item, 16, item.getControllerId(), "press");
                    }
                });

                break;
            case 21:
                hideAllControls(holder);
                holder.titleText.setText(item.getName());
                holder.newAquaKeysContainer.setVisibility(View.VISIBLE);
                holder.newAquaPowerButton.setVisibility(View.VISIBLE);
                holder.newAquaPumpButton.setVisibility(View.VISIBLE);
                holder.newAquaFastButton.setVisibility(View.VISIBLE);
                holder.timerValueText.setVisibility(View.VISIBLE);
                holder.newAquaPowerButton.setTag(item.getControllerId());
                holder.newAquaPumpButton.setTag(item.getControllerId());
                holder.newAquaFastButton.setTag(item.getControllerId());
                holder.timerValueText.setTag(item.getControllerId());

                // Only the nine values 0 and 30 to 240 in steps of 30 set the text. Any other
                // timeout leaves the text the holder already had.
                if (item.getTimeout() == 0) {
                    // This text marks a timer that is off. The timer click below compares against
                    // the same string, so the two must stay identical.
                    holder.timerValueText.setText("غیرفعال");
                } else if (item.getTimeout() == 30) {
                    holder.timerValueText.setText("30");
                } else if (item.getTimeout() == 60) {
                    holder.timerValueText.setText("60");
                } else if (item.getTimeout() == 90) {
                    holder.timerValueText.setText("90");
                } else if (item.getTimeout() == 120) {
                    holder.timerValueText.setText("120");
                } else if (item.getTimeout() == 150) {
                    holder.timerValueText.setText("150");
                } else if (item.getTimeout() == 180) {
                    holder.timerValueText.setText("180");
                } else if (item.getTimeout() == 210) {
                    holder.timerValueText.setText("210");
                } else if (item.getTimeout() == 240) {
                    holder.timerValueText.setText("240");
                }

                holder.newAquaPowerButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // A short tap turns the power on. The long press below turns it off.
                        ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_power_on");
                    }
                });
                holder.newAquaPowerButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        // Sends power off and resets the timer text at once, without waiting for
                        // the device. Returning true consumes the long press, so no power-on click
                        // follows on release.
                        ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_power_off");

                        holder.timerValueText.setText("غیرفعال");
                        return true;
                    }
                });
                // Tap for pump on and long press for pump off, the same split as the power key but
                // without touching the timer text.
                holder.newAquaPumpButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_pump_on");

                    }
                });
                holder.newAquaPumpButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        // Returning true stops the click, so a long press sends pump off alone.
                        ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_pump_off");

                        return true;
                    }
                });
                holder.newAquaFastButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Fast follows the pump pattern: tap for on, long press for off.
                        ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_fast_on");

                    }
                });
                holder.newAquaFastButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_fast_off");

                        return true;
                    }
                });
                // Steps the timer by 30 per tap, working from the text on screen rather than
                // item.getTimeout(). Traces: the off text gives 30, "30" gives 60, and "240" gives
                // 270, which wraps to 30. Text that is neither the off text nor a number makes
                // Integer.parseInt throw out of the click.
                holder.timerValueText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String temp = holder.timerValueText.getText().toString();

                        int i = 30;
                        if (temp.equalsIgnoreCase("غیرفعال")) {
                            i = 30;
                        } else {
                            int timerInt = Integer.parseInt(temp);
                            i = timerInt + 30;
                            if (i == 270) {
                                i = 30;
                            }

                        }

                        // The new value is shown before the command is sent. The item's timeout is
                        // not changed here; applyRemoteState overwrites it when the device reports
                        // back.
                        holder.timerValueText.setText("" + i);

                        // Values 30 to 240 in steps of 30 each have a command. Anything else, such
                        // as 75 from a displayed 45, updates the text but sends nothing.
                        if (i == 30) {
                            ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_timer_30");

                        } else if (i == 60) {
                            ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_timer_60");

                        } else if (i == 90) {
                            ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_timer_90");

                        } else if (i == 120) {
                            ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_timer_120");

                        } else if (i == 150) {
                            ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_timer_150");

                        } else if (i == 180) {
                            ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_timer_180");

                        } else if (i == 210) {
                            ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_timer_210");

                        } else if (i == 240) {
                            ControllerAdapter.this.sendAquaCommand(holder, item, "new_aqua_cooler_timer_240");

                        }
                    }
                });

                break;
            // Old aqua cooler. It has four keys, each sending a toggle under signal 17, with no
            // long-press actions and no timer text.
            case 17:
                hideAllControls(holder);
                holder.titleText.setText(item.getName());
                holder.aquaCoolerContainer.setVisibility(View.VISIBLE);
                holder.aquaFastButton.setVisibility(View.VISIBLE);
                holder.aquaTimerButton.setVisibility(View.VISIBLE);
                holder.aquaPowerButton.setVisibility(View.VISIBLE);
                holder.aquaPumpButton.setVisibility(View.VISIBLE);
                holder.aquaFastButton.setTag(item.getControllerId());
                holder.aquaTimerButton.setTag(item.getControllerId());
                holder.aquaPowerButton.setTag(item.getControllerId());
                holder.aquaPumpButton.setTag(item.getControllerId());
                // Because every key here is a toggle, the row neither knows nor shows the
                // resulting state of the cooler.
                holder.aquaFastButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppController.showProgressWithTimeout(true, 4, "");
                        ControllerAdapter.this.sendCommand(holder, item, 17, item.getControllerId(), "old_aqua_cooler_fast_toggle");
                    }
                });
                holder.aquaTimerButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppController.showProgressWithTimeout(true, 4, "");
                        ControllerAdapter.this.sendCommand(holder, item, 17, item.getControllerId(), "old_aqua_cooler_timer_toggle");
                    }
                });

                holder.aquaPowerButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppController.showProgressWithTimeout(true, 4, "");
                        ControllerAdapter.this.sendCommand(holder, item, 17, item.getControllerId(), "old_aqua_cooler_power_toggle");
                    }
                });

                holder.aquaPumpButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppController.showProgressWithTimeout(true, 4, "");
                        ControllerAdapter.this.sendCommand(holder, item, 17, item.getControllerId(), "old_aqua_cooler_pump_toggle");
                    }
                });

                break;
            // IoT thermostat (code 24). LabelTables.thermostatDevice gets the item's status before
            // the fragment is built and shown. The steps match case 9 except for the fragment class
            // and its tag.
            case 24:
                // Cases 24, 9, 11 and 6 do not set the title themselves; the one set in
                // onBindViewHolder stays.
                hideAllControls(holder);
                holder.thermostatButton.setVisibility(View.VISIBLE);
                holder.thermostatButton.setTag(item.getControllerId());
                holder.thermostatButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // thermostatDevice is a static field, so each thermostat tap overwrites
                        // the value left by the previous one.
                        LabelTables.thermostatDevice = String.valueOf(item.getControllerDevice());
                        AppController.showProgressWithTimeout(true, 7, "");
                        // The thermostat package's ThermostatFragment is named in full here
                        // because the imported ThermostatFragment is the irremote one that case 9
                        // uses.
                        Fragment fragment = new com.ralravan.panelclient.thermostat.ThermostatFragment();
                        Bundle args = new Bundle();
                        args.putString("title", item.getName());
                        args.putString("controllerID", String.valueOf(item.getControllerId()));
                        fragment.setArguments(args);
                        // The fragment is built and the progress raised even when listener is
                        // null. In that case the screen is simply not shown.
                        if (ControllerAdapter.this.listener != null) {
                            ControllerAdapter.this.listener.showFragment(fragment, "FragmentThermostatIOT");
                        }
                    }
                });
                break;
            // Thermostat (code 9). LabelTables.thermostatDevice is written first, as in case 24.
            case 9:
                hideAllControls(holder);
                holder.thermostatButton.setVisibility(View.VISIBLE);
                holder.thermostatButton.setTag(item.getControllerId());
                holder.thermostatButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LabelTables.thermostatDevice = String.valueOf(item.getControllerDevice());
                        AppController.showProgressWithTimeout(true, 7, "");
                        Fragment fragment = new ThermostatFragment();
                        Bundle args = new Bundle();
                        args.putString("title", item.getName());
                        args.putString("controllerID", String.valueOf(item.getControllerId()));
                        fragment.setArguments(args);
                        if (ControllerAdapter.this.listener != null) {
                            ControllerAdapter.this.listener.showFragment(fragment, "FragmentThermostat");
                        }
                    }
                });
                break;

            // IR remote (code 11).
            case 11:
                hideAllControls(holder);
                holder.irRemoteButton.setVisibility(View.VISIBLE);
                holder.irRemoteButton.setTag(item.getControllerId());
                holder.irRemoteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LabelTables.irRemoteId = String.valueOf(item.getControllerId());
                        LabelTables.irRemoteName = String.valueOf(item.getName());
                        // The progress uses timeout 10. requestIrType hides it when a reply brings
                        // device_not_ready or a non-empty type.
                        AppController.showProgressWithTimeout(true, 10, "");
                        // The item's controller id must parse as an int, or requestIrType throws
                        // out of this click.
                        ControllerAdapter.this.requestIrType(holder, item, 11, item.getControllerId());

                    }
                });
                break;
            // Curtain with on and off keys under signal 6, the same pattern as the lamp in case 1
            // but using the curtain controls.
            case 6:
                hideAllControls(holder);
                holder.curtainOnButton.setVisibility(View.VISIBLE);
                holder.curtainOffButton.setVisibility(View.VISIBLE);
                holder.curtainButtonsContainer.setVisibility(View.VISIBLE);
                holder.curtainOnButton.setTag(item.getControllerId());
                holder.curtainOffButton.setTag(item.getControllerId());
                holder.curtainOnButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppController.showProgressWithTimeout(true, 4, "");
                        ControllerAdapter.this.sendCommand(holder, item, 6, item.getControllerId(), "on");
                    }
                });
                holder.curtainOffButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppController.showProgressWithTimeout(true, 4, "");
                        ControllerAdapter.this.sendCommand(holder, item, 6, item.getControllerId(), "off");
                    }
                });
                break;

        }

    }

    /**
     * Sets a reused holder back to no visible controls before a bindGroupItem case shows its own.
     * The aqua buttons and timerValueText are hidden through their containers rather than one by
     * one. Several controls hidden here, such as the fan, lock and dimmer ones, are shown by no
     * case in this adapter. A new case that shows another control must also hide it here, or that
     * control stays visible on rows of other codes.
     */
    private void hideAllControls(ControllerItemViewHolder holder) {
        holder.lampOnButton.setVisibility(View.GONE);
        holder.lampOffButton.setVisibility(View.GONE);
        holder.fanOnButton.setVisibility(View.GONE);
        holder.fanOffButton.setVisibility(View.GONE);
        holder.tvButton.setVisibility(View.GONE);
        holder.coolerButton.setVisibility(View.GONE);
        holder.thermostatButton.setVisibility(View.GONE);
        holder.irRemoteButton.setVisibility(View.GONE);
        holder.remoteButton.setVisibility(View.GONE);
        holder.curtainOnButton.setVisibility(View.GONE);
        holder.curtainOffButton.setVisibility(View.GONE);
        holder.lockOnButton.setVisibility(View.GONE);
        holder.lockOffButton.setVisibility(View.GONE);
        holder.dimmerOnButton.setVisibility(View.GONE);
        holder.dimmerOffButton.setVisibility(View.GONE);
        holder.dimmerSeekBar.setVisibility(View.GONE);
        holder.curtainUpButton.setVisibility(View.GONE);
        holder.curtainPauseButton.setVisibility(View.GONE);
        holder.curtainDownButton.setVisibility(View.GONE);
        holder.lampButtonsContainer.setVisibility(View.GONE);
        holder.aquaCoolerContainer.setVisibility(View.GONE);
        holder.newAquaKeysContainer.setVisibility(View.GONE);
        holder.curtainButtonsContainer.setVisibility(View.GONE);
    }

    /**
     * Result of an asynchronous request, stored on an item with setListener. In requestIrType,
     * type holds the remote kind and status holds either a device message or the state passed to
     * the air conditioner screen.
     */
    public interface ActionCallback {
        void onResult(boolean success, String type, String status);
    }

    /**
     * Stored on an item by sendCommand through setCallback and fired by setSwitchState.
     * HighlightCallback is the implementation this adapter installs.
     */
    public interface StateCallback {
        void onStateChanged(boolean state);
    }
}
