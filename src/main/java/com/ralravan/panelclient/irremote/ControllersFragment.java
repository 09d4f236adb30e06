/*
 * Presents controllers from a server as a drill-down: categories, then a category's sections, then
 * the controllers of one section or of one named group in it. fetchControllers posts credentials
 * with Volley, parseControllers rebuilds allControllers on the UI thread, refreshCategories
 * derives the top level, showSections, showSection and applyControllerState narrow it, and
 * navigateBack climbs back. currentCategory and currentSection hold the position used by the
 * all-on and all-off buttons, progress reports and each section's background image. The host
 * activity must implement the nested interfaces cast in onAttach; commands leave through them and
 * replies are applied by the public handle and update methods.
 */
package com.ralravan.panelclient.irremote;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.activities.MainActCrop;
import com.ralravan.panelclient.adapter.CategoryAdapter;
import com.ralravan.panelclient.adapter.ControllerAdapter;
import com.ralravan.panelclient.adapter.SectionListAdapter;
import com.ralravan.panelclient.api.ApiUrls;
import com.ralravan.panelclient.api.LabelTables;
import com.ralravan.panelclient.api.PrefsStore;
import com.ralravan.panelclient.api.SpacingItemDecoration;
import com.ralravan.panelclient.media.item.Category;
import com.ralravan.panelclient.media.item.Section;
import com.ralravan.panelclient.media.item.Controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * Lifecycle order matters here: onAttach fills the listener fields, and onViewCreated creates the
 * lists, adapters and views. Every method that touches a list, container or listener assumes both
 * have already run.
 */
@SuppressLint("NewApi")
public class ControllersFragment extends Fragment{

    /**
     * Assigned at the very end of onViewCreated. onConfigurationChanged reads it to wait for the
     * next layout pass.
     */
    View RootView;

    /**
     * Each of these is the host activity cast to one interface in onAttach. They stay null until
     * then, so a call that reaches a listener earlier throws NullPointerException.
     */
    ToggleListener toggleListener;
    StateChecker stateChecker;
    CommandListener commandListener;
    EventLogger eventLogger;
    MessageListener messageListener;
    ReadyListener readyListener;
    GroupSaveListener groupSaveListener;

    /**
     * Each of the three levels has its own RecyclerView and adapter. The adapter is built in
     * onViewCreated over the matching list field below.
     */
    private RecyclerView controllersRecycler;
    private RecyclerView.Adapter controllersAdapter;

    private RecyclerView categoriesRecycler;
    private RecyclerView.Adapter categoriesAdapter;

    private RecyclerView sectionsRecycler;
    private RecyclerView.Adapter sectionsAdapter;

    /**
     * allControllers is the whole catalogue from the last parse, and the category and section
     * lists are derived from it. selectedControllers holds only what is on screen, and the
     * response handlers search only this list.
     */
    private ArrayList<Controller> allControllers;
    private ArrayList<Controller> selectedControllers;
    private ArrayList<Category> categories;
    private ArrayList<Section> sections;

    /**
     * Picker selection and scratch values for the background-image flow. imagePath is the cropped
     * file path delivered by request 38 and is reset once saveSelectedImage has copied it.
     */
    private List<vn.tungdx.mediapicker.MediaItem> selectedMedia;
    private String fileExtension;
    private String imagePath;

    /**
     * The position on screen. It names the background image file, forms the all-on and all-off
     * command, and is compared with incoming progress reports. inGroupMode tells navigateBack
     * whether a named group is open.
     */
    int currentCategory;
    int currentSection;
    boolean inGroupMode=false;

    /**
     * Only one of the loading, empty, categories, sections and controllers containers is meant to
     * be visible at a time. Each navigation step sets all of their visibilities explicitly.
     */
    private LinearLayout mainContainer;
    private LinearLayout loadingContainer;
    private LinearLayout noControllersContainer;
    private LinearLayout controllersContainer;
    private LinearLayout categoriesContainer;
    private LinearLayout sectionsContainer;
    private LinearLayout allOffOnButtonsContainer;

    /**
     * Wrappers of the all-on and all-off buttons. updateAllButtonsVisibility shows or hides them,
     * and applyControllerStates enables or disables them.
     */
    private RelativeLayout allOnContainer;
    private RelativeLayout allOffContainer;

    /**
     * Driven only by updateProgressBar, which shows the bar for the direction being reported and
     * hides it again at completion.
     */
    ProgressBar allOffProgress;
    ProgressBar allOnProgress;

    Button allOffButton;
    Button allOnButton;

    /**
     * All three are disabled in onViewCreated, so the swipe gesture is off even though each
     * listener would call fetchControllers.
     */
    private SwipeRefreshLayout controllersRefresh;
    private SwipeRefreshLayout categoriesRefresh;
    private SwipeRefreshLayout sectionsRefresh;

    /**
     * Copies the file at imagePath into the images folder as
     * image_<category>_<section>.<extension> for the current position. It then redraws the section
     * tile and the background.
     */
    private void saveSelectedImage() {
        if (imagePath != "") {
            // The extension is taken from the last path segment, after its last dot. For example
            // "/pics/Hall.JPG" gives "Hall.JPG" and then "JPG", which is accepted
            // case-insensitively. A name without a dot yields the whole name, which matches none
            // of the four extensions and is skipped.
            fileExtension = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            fileExtension = fileExtension.substring(fileExtension.lastIndexOf(".") + 1);
            if (fileExtension.equalsIgnoreCase("png") |
                    fileExtension.equalsIgnoreCase("jpg") |
                    fileExtension.equalsIgnoreCase("bmp") |
                    fileExtension.equalsIgnoreCase("jpeg")) {

                try {
                    // mkdirs creates any missing parent folders, so the first save works on a
                    // fresh device.
                    File fdelete = new File(Environment.getExternalStorageDirectory() + "/demohouse/images/");

                    if (!fdelete.exists()) {
                        fdelete.mkdirs();
                    }

                    File inputFile = new File(imagePath);
                    File outputFile = new File(Environment.getExternalStorageDirectory() + "/demohouse/images/" +
                            "image_" + currentCategory + "_" + currentSection + "." + fileExtension);

                    // Removes an older image with exactly this name and extension before the copy
                    // writes the new one.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }

                    copyFile(inputFile, outputFile);

                } catch (Exception e1) {

                    // A failure here is only printed. imagePath is still reset below, and the
                    // section is still refreshed.
                    e1.printStackTrace();

                }

                // Cleared so the path handed over by the crop screen is consumed once.
                imagePath = "";


                ((SectionListAdapter) sectionsAdapter).refreshSection(currentCategory, currentSection);
                // Reloads the background for the current position, which now finds the copied
                // file.
                updateSectionBackground();
            }

        }
    }

    /**
     * Rebuilds the category level from allControllers, one Category per distinct id in order of
     * first appearance. For example, controllers with categories 3, 1, 3 give the list [3, 1]. The
     * name is taken from the first controller seen for that id.
     */
    private void refreshCategories() {

        categories.clear();
        ((CategoryAdapter) categoriesAdapter).refresh();

        for (int i = 0; i < this.allControllers.size(); i++) {
            int kind = this.allControllers.get(i).getCategory();
            String category = this.allControllers.get(i).getCategoryName();
            // An empty category name with an id above zero falls back to
            // LabelTables.categoryNames. Id 0 or below keeps the empty name.
            if (category.isEmpty() && kind > 0) {
                category = LabelTables.findByKey(LabelTables.categoryNames,kind);
            }

            if (!isCategoryListed(kind)) {
                Category cat = new Category(kind, category);
                ((CategoryAdapter)this.categoriesAdapter).addItem(cat);
            }
        }

        ((CategoryAdapter)this.categoriesAdapter).notifyDataSetChanged();

        // An empty catalogue shows the "no controllers" view and hides the all-on and all-off row.
        // Otherwise the category grid and the row are shown.
        if (categories.size() == 0) {
            noControllersContainer.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.GONE);
            controllersContainer.setVisibility(View.GONE);
            categoriesContainer.setVisibility(View.GONE);
            sectionsContainer.setVisibility(View.GONE);
            allOffOnButtonsContainer.setVisibility(View.GONE);
        } else {
            noControllersContainer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.GONE);
            controllersContainer.setVisibility(View.GONE);
            categoriesContainer.setVisibility(View.VISIBLE);
            sectionsContainer.setVisibility(View.GONE);
            allOffOnButtonsContainer.setVisibility(View.VISIBLE);
        }

        // The position is reset to whatever LabelTables currently holds as the selected category
        // and section.
        currentCategory = LabelTables.selectedCategory;
        currentSection = LabelTables.selectedSection;

        // At this level, the all-on and all-off controls depend on the whole catalogue, not on one
        // section.
        updateAllButtonsVisibility(this.allControllers);

        eventLogger.logEvent("categories","");
    }

    /**
     * Gives each of the three lists a two-column grid. Fresh managers are created on every call,
     * so the grids are rebuilt when onConfigurationChanged calls this again.
     */
    private void setupGridLayouts() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        GridLayoutManager categoriesGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        GridLayoutManager sectionsGridLayoutManager = new GridLayoutManager(getActivity(), 2);

        // A configuration change calls this again; the spacing is added once.
        controllersRecycler.setLayoutManager(gridLayoutManager); // set LayoutManager to RecyclerView
        if (controllersRecycler.getItemDecorationCount() == 0)
            controllersRecycler.addItemDecoration(new SpacingItemDecoration(10));

        categoriesRecycler.setLayoutManager(categoriesGridLayoutManager); // set LayoutManager to RecyclerView
        if (categoriesRecycler.getItemDecorationCount() == 0)
            categoriesRecycler.addItemDecoration(new SpacingItemDecoration(10));

        sectionsRecycler.setLayoutManager(sectionsGridLayoutManager); // set LayoutManager to RecyclerView
        if (sectionsRecycler.getItemDecorationCount() == 0)
            sectionsRecycler.addItemDecoration(new SpacingItemDecoration(10));
    }

    /**
     * Animates one curtain of switchState for value seconds, then stores its final state. status
     * true means opening, which is passed on as 1, and false passes 0.
     */
    private void runTimedToggle(final Controller switchState, final RecyclerView.Adapter adapter, final int index, final boolean status, int value){

        // value is the duration in seconds; the state is refreshed every 200 ms
        CountDownTimer countDownTimer = new CountDownTimer(value * 1000, 200) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Every tick reapplies the motion for the same curtain index and redraws the whole
                // list, not just the one row.
                switchState.toggleCurtainMotion(index,status?1:0);
                ((ControllerAdapter)adapter).notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // The final update passes false, unlike the per-tick toggleCurtainMotion calls.
                switchState.setCurtainMotion(index,status?1:0,false);
                // The final value is logged under the "double_curtain" tag.
                AppController.logDebug("double_curtain","");
                ((ControllerAdapter)adapter).notifyDataSetChanged();
            }

        };

        // The timer is not stored anywhere, so nothing in this class can cancel it; a second call
        // for the same curtain runs alongside the first.
        countDownTimer.start();
    }

    /**
     * Both all-on and all-off controls show if any controller in the list is switchable. An empty
     * list hides them.
     */
    private void updateAllButtonsVisibility(ArrayList<Controller> list){
        boolean showAllButtons=false;

        // The scan stops at the first switchable controller. One is enough to show both controls.
        Iterator iterator=list.iterator();
        while (iterator.hasNext()){
            Controller state=((Controller) iterator.next());
            if(state.isSwitchable()) {
                showAllButtons=true;
                break;
            }
        }

        if(showAllButtons){
            allOnContainer.setVisibility(View.VISIBLE);
            allOffContainer.setVisibility(View.VISIBLE);
        }else{
            allOnContainer.setVisibility(View.GONE);
            allOffContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Checks whether list holds the entry "category,section", comparing both parts as decimal
     * strings. For example, ["2,5","3,1"] with category 3 and section 1 returns true. An entry
     * whose first part matches but has no comma throws ArrayIndexOutOfBoundsException;
     * updateProgressBar, its caller, catches it.
     */
    private boolean containsSectionEntry(ArrayList<String> list,int category,int section){
        boolean found = false;

        for(String item:list)
        {
            if(item.split(",")[0].equalsIgnoreCase(""+category)) {
                String [] splittedItems=item.split(",");
                if(splittedItems[1].equalsIgnoreCase(""+section)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Fills selectedControllers with the controllers of one section and shows the controllers
     * level. An empty listGroupName lists the controllers without a group, followed by one
     * placeholder per group. A group name lists only that group's members.
     */
    private void filterControllers(final int selectedCategory, int selectedSection, final String selectedSubCategory, final String listGroupName) {
        currentCategory = selectedCategory;
        currentSection = selectedSection;

        selectedControllers.clear();
        ((ControllerAdapter) controllersAdapter).refresh();

        for (int i = 0; i < this.allControllers.size(); i++) {

            int currentSectionIndex = this.allControllers.get(i).getSection();

            int currentCategoryId = this.allControllers.get(i).getCategory();

            // Both the category and the section index must match. A section index repeated in
            // another category is a different section.
            if (currentCategoryId == selectedCategory && currentSectionIndex == selectedSection) {

                // The && binds tighter than ||. With an empty listGroupName, only ungrouped
                // controllers pass. With a name, only those whose group equals it, ignoring case,
                // pass.
                if (listGroupName.isEmpty() && this.allControllers.get(i).getGroupName().isEmpty() || this.allControllers.get(i).getGroupName().equalsIgnoreCase(listGroupName)) {
                    Controller item= this.allControllers.get(i);
                    // A state query is sent for each controller as it is listed. The replies come
                    // back later through the handle and update methods.
                    requestControllerState(item);
                    ((ControllerAdapter) controllersAdapter).addItem(item);
                }
            }
        }

        // Only the top level of a section lists groups. Each distinct non-empty address becomes
        // one placeholder Controller, appended after the real controllers.
        ArrayList<String> grouplist = new ArrayList<>();
        if (listGroupName.isEmpty()) {

            for (Controller item : this.allControllers) {

                int currentSectionIndex = item.getSection();

                int currentCategoryId = item.getCategory();

                if (currentSectionIndex == selectedSection && currentCategoryId == selectedCategory) {

                    // List.contains compares group names case-sensitively, so names that differ
                    // only in case give separate placeholders, while the filter above treats them
                    // as one group.
                    if (!grouplist.contains(item.getGroupName()) && !item.getGroupName().isEmpty())
                        grouplist.add(item.getGroupName());
                }
            }
        }

        // Computed from the real controllers before the placeholders are appended, so placeholders
        // never decide whether the buttons show.
        updateAllButtonsVisibility(selectedControllers);

        // Joins the getControllerDevice values of the listed controllers; for example, devices 4,
        // 7 and 9 give "4,7,9". The trailing comma is cut off, and saveGroup is skipped when
        // nothing was listed.
        String groupName="";
        Iterator iterator=selectedControllers.iterator();
        while (iterator.hasNext()){
            Controller item=(Controller) iterator.next();
            groupName+=item.getControllerDevice()+",";
        }
        if(!groupName.isEmpty()) {
            groupName=groupName.substring(0, groupName.length() - 1);
            groupSaveListener.saveGroup(groupName);
        }


        // Each placeholder is built from the position and the group name. Group membership is
        // resolved again only when that group is opened.
        for (String curItem : grouplist)
            ((ControllerAdapter) controllersAdapter).addItem(new Controller(selectedCategory,selectedSection,curItem,true));


        ((ControllerAdapter) controllersAdapter).notifyDataSetChanged();

        // The controllers level becomes the only visible container. The background is then loaded
        // for the new position.
        noControllersContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        controllersContainer.setVisibility(View.VISIBLE);
        categoriesContainer.setVisibility(View.GONE);
        sectionsContainer.setVisibility(View.GONE);
        updateSectionBackground();

        // The level reached is recorded and reported to the EventLogger, along with the group name
        // when a group was opened.
        if (listGroupName.isEmpty()) {
            inGroupMode = false;

            eventLogger.logEvent("controllers","");
        } else{
            inGroupMode = true;

            eventLogger.logEvent("group_controllers",listGroupName);
        }
    }

    /**
     * Sends the state query that matches the controller's code. Codes 12 to 15 get a state query
     * followed by a titles query, codes 22, 23, 30 and 31 a two-way state query, and code 29 its
     * own query. Codes 25, 28 and all other codes send nothing.
     */
    private void requestControllerState(final Controller controller) {

        if (controller.getCode() == 12 || controller.getCode() == 13 || controller.getCode() == 14 || controller.getCode() == 15) {

            // getControllerId() must be a decimal integer, or parseInt throws. The titles request
            // goes out 500 ms after the state request, on the Handler of the calling thread.
            commandListener.sendCommand(Integer.parseInt(controller.getControllerId()), controller.getCode(), "getMultiGangWifiSwitchState");

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commandListener.sendCommand(Integer.parseInt(controller.getControllerId()), controller.getCode(), "getMultiGangWifiSwitchGangTitles");
                }
            }, 500);
        } else if (controller.getCode() == 22 || controller.getCode() == 23 || controller.getCode() == 30 || controller.getCode() == 31) {

            // getControllerId() is parsed as a decimal integer here too, and a non-numeric id
            // throws NumberFormatException to the caller.
            commandListener.sendCommand(Integer.parseInt(controller.getControllerId()), controller.getCode(), "getMultiGangWifiTwoWaySwitchState");
        } else if (controller.getCode() == 25 || controller.getCode() == 28) {
//    Do Nothing
        } else if (controller.getCode() == 29) {
            // Like the other branches, this sends the controller's code as the device type
            // argument.
            commandListener.sendCommand(Integer.parseInt(controller.getControllerId()), controller.getCode(), "getWifiWCState");
        }
    }

    private void initViews(View v)
    {

    }

    /**
     * getCategoryId() is compared with the category and getId() with the section.
     */
    private boolean isSectionListed(int category, int lvlIdx) {
        boolean listed = false;

        // A linear scan over the current section list that stops at the first match.
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getCategoryId() == category && sections.get(i).getId() == lvlIdx) {
                listed = true;
                break;
            }
        }

        return listed;
    }

    /**
     * Builds the section list for one category, in order of first appearance. With more than one
     * section, the section grid is shown. With exactly one, filterControllers opens it directly.
     */
    private void loadSectionsForCategory(final int category) {
        sections.clear();
        ((SectionListAdapter) sectionsAdapter).refresh();

        for (int i = 0; i < this.allControllers.size(); i++) {

            int currentSectionIndex = this.allControllers.get(i).getSection();
            String sectionTitle = this.allControllers.get(i).getSectionName();
            int currentCategoryId = this.allControllers.get(i).getCategory();
            String category2 = this.allControllers.get(i).getCategoryName();

            // Controllers of other categories are ignored, so sections here never mix categories.
            if (currentCategoryId == category) {

                if (sectionTitle.isEmpty() && currentSectionIndex > 0) {
                    sectionTitle = LabelTables.findByKey(LabelTables.levelNames,currentSectionIndex);
                }

                // The first controller seen for a section decides its title. If its section name is
                // empty and the index is above zero, the title comes from LabelTables.levelNames.
                if (!isSectionListed(currentCategoryId, currentSectionIndex)) {

                    Section sec = new Section(currentSectionIndex, sectionTitle, currentCategoryId);
                    ((SectionListAdapter) sectionsAdapter).addSection(sec);
                }
            }

        }

        ((SectionListAdapter) sectionsAdapter).notifyDataSetChanged();

        // The count comes from the adapter. Only a count above one keeps the user on the section
        // level.
        if (sectionsAdapter.getItemCount() > 1) {
            noControllersContainer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.GONE);
            controllersContainer.setVisibility(View.GONE);
            categoriesContainer.setVisibility(View.GONE);
            sectionsContainer.setVisibility(View.VISIBLE);
            eventLogger.logEvent("sections","");
            allOffOnButtonsContainer.setVisibility(View.GONE);
            // The category is fixed to the one opened. The section falls back to
            // LabelTables.selectedSection until one is picked.
            currentCategory = category;
            currentSection = LabelTables.selectedSection;
        } else {
            // a single section is opened directly
            filterControllers(category, sections.get(0).getId(), "", "");
        }
    }

    /**
     * A linear scan that stops at the first category with the same id. It keeps refreshCategories
     * free of duplicates.
     */
    private boolean isCategoryListed(int lvlId) {
        boolean listed = false;

        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == lvlId) {
                listed = true;
                break;
            }
        }

        return listed;
    }

    /**
     * Moves one level up. An open group returns to its section's top level. A controllers level
     * with several sections returns to the sections. The sections level, or a category with a
     * single section, returns to the categories.
     */
    public void navigateBack() {

        if (controllersContainer.getVisibility() == View.VISIBLE && inGroupMode) {

            if (selectedControllers != null) {

                // The first listed controller supplies the category and section to return to. All
                // controllers listed for a group share them.
                final Controller[] cnt = {selectedControllers.get(0)};

                if (cnt[0] != null) {

                    // Reopening the section resets inGroupMode and reloads the background, so the
                    // background clearing below is skipped by returning early.
                    filterControllers(cnt[0].getCategory(), cnt[0].getSection(), "", "");
                    // filterControllers has set the section's background again
                    return;
                }
            }
        } else {
            if (controllersContainer.getVisibility() == View.VISIBLE && sectionsAdapter.getItemCount() > 1) {
                controllersContainer.setVisibility(View.GONE);
                categoriesContainer.setVisibility(View.GONE);
                sectionsContainer.setVisibility(View.VISIBLE);
                eventLogger.logEvent("sections","");
                // Leaving the controllers level reverts the section to the value held in
                // LabelTables.
                currentSection = LabelTables.selectedSection;

            } else if (sectionsContainer.getVisibility() == View.VISIBLE || sectionsAdapter.getItemCount() <= 1) {
                controllersContainer.setVisibility(View.GONE);
                categoriesContainer.setVisibility(View.VISIBLE);
                sectionsContainer.setVisibility(View.GONE);

                eventLogger.logEvent("categories","");

                currentCategory = LabelTables.selectedCategory;
                currentSection = LabelTables.selectedSection;
            }
        }
        // Backgrounds are cleared on every other back step. The next filterControllers call sets
        // them again.
        controllersContainer.setBackground(null);
        mainContainer.setBackground(null);
    }

    /**
     * Sets the controllers background to the image saved for the current position, if any. A file
     * matches when its name before the last dot equals image_<category>_<section>, ignoring case;
     * for example, category 2 and section 5 match "image_2_5.jpg". The first match in listing
     * order wins.
     */
    public void updateSectionBackground() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/demohouse/images/");

        // listFiles returns null when the folder is missing or unreadable, which the check below
        // turns into "not found".
        File[] files = dir.listFiles();

        File selectedFile = null;

        String file_name = "image_" + currentCategory + "_" + currentSection;

        boolean found = false;

        if (files != null)
        for (File file : files) {

            // A file name without a dot makes lastIndexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException, which is not caught here.
            String filename = file.getName().substring(0, file.getName().lastIndexOf('.'));

            if (filename.equalsIgnoreCase(file_name)) {
                found = true;
                selectedFile = file;
                break;
            }
        }

        if (found) {

            // The main container turns dark behind the image, and the image is drawn at alpha 120
            // of 255, so the controllers stay readable.
            mainContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.bgDark));

            Drawable d = Drawable.createFromPath(selectedFile.getPath());

            // createFromPath returns null for a file it cannot decode. The controllers background
            // is then cleared while the dark main background remains.
            if (d != null)
                d.setAlpha(120);

            controllersContainer.setBackground(d);

        } else {
            controllersContainer.setBackground(null);
            mainContainer.setBackground(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. All wiring happens in onViewCreated, after the view exists.
        return inflater.inflate(R.layout.fragment_controllers, container, false);
    }

    /**
     * Deletes the first image saved for the given position, using the same name rule as
     * updateSectionBackground. A missing folder makes files null; the resulting exception is
     * caught and printed, like any other failure.
     */
    public void deleteSectionImage(int category, int section) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory() + "/demohouse/images/");
            File[] files = dir.listFiles();
            String file_name = "image_" + category + "_" + section;

            for (File file : files) {

                String filename = file.getName().substring(0, file.getName().lastIndexOf('.'));

                if (filename.equalsIgnoreCase(file_name)) {
                    file.delete();
                    break;
                }
            }

        } catch (Exception e1) {

            e1.printStackTrace();

        }
    }

    /**
     * Handles a two-step image flow. Request 35 returns the picker's selection and starts the crop
     * screen. Request 38 returns the cropped path, which saveSelectedImage stores. Any exception
     * in either step is swallowed without a trace.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppController.logDebug("addonact",requestCode+" , "+ resultCode +" , "+data);

        try{
            // 35: picked from the media picker, 38: returned from the crop screen
            if (requestCode == 35 && resultCode == Activity.RESULT_OK) {
                selectedMedia = MediaPickerActivity.getMediaItemSelected(data);
                if (selectedMedia != null) {

                    // Only the first selected item is used, even if the picker returned several.
                    final vn.tungdx.mediapicker.MediaItem media = selectedMedia.get(0);
                    fileExtension = media.getPathOrigin(getActivity()).toString().substring(media.getPathOrigin(getActivity()).toString().lastIndexOf("/") + 1);
                    fileExtension = fileExtension.substring(fileExtension.lastIndexOf(".") + 1);
                    // Files with other extensions are dropped silently, and the crop screen is not
                    // opened.
                    if (fileExtension.equalsIgnoreCase("png") |
                            fileExtension.equalsIgnoreCase("jpg") |
                            fileExtension.equalsIgnoreCase("bmp") |
                            fileExtension.equalsIgnoreCase("jpeg")) {


                        Intent j = new Intent(getActivity(), MainActCrop.class);
                        Bundle b = new Bundle();
                        AppController.logDebug("add_crop",selectedMedia.get(0).getPathOrigin(getActivity()));
                        b.putString("IMAGE_TO_CROP", selectedMedia.get(0).getPathOrigin(getActivity()));
                        j.putExtras(b);
                        // Started from the fragment, so the crop result comes back to this
                        // onActivityResult as request 38.
                        startActivityForResult(j, 38);
                    }

                }
            }
            if (requestCode == 38 && resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();

                if (extras != null) {

                    // The crop screen must put its output path under "crop_image_path". A missing
                    // key leaves imagePath null before saveSelectedImage runs.
                    imagePath = extras.getString("crop_image_path");

                    saveSelectedImage();
                }

            }
        }catch(Exception ex){}
    }

    /**
     * Forwards a toggle from the list to the host activity unchanged.
     */
    public void onToggle(int device,int command,String value) {
        toggleListener.toggle(device,command,value);
    }

    /**
     * Applies a two-way switch state report to the first listed controller with the same id. Only
     * the setMultiGangWifiTwoWaySwitchState command is handled. Any exception, JSON errors
     * included, is swallowed, leaving the gangs read before the failure already applied.
     */
    public void handleTwoWayResponse(int controllerId, int code, String command, String value){
        try {

            // The check uses the whole value, so the device reporting it is left untouched.
            if (value.equalsIgnoreCase("device_not_ready")) {
                return;
            }

            AppController.logDebug("twoway",command+" || "+value);

            if (command.equalsIgnoreCase("setMultiGangWifiTwoWaySwitchState")&&selectedControllers!=null) {


                Iterator iterator=selectedControllers.iterator();
                while(iterator.hasNext()){
                    Controller controller=(Controller) iterator.next();
                    // Controllers are matched by comparing getControllerId() with controllerId
                    // as a decimal string. Only the first match is updated.
                    if (controller.getControllerId().equalsIgnoreCase(controllerId + "")) {

                        // value must be a JSON object with a "GangStates" array. Each entry needs
                        // id, LED, Relay and TouchState, or getString throws.
                        JSONObject json = new JSONObject(value);

                        JSONArray jsonArray = json.getJSONArray("GangStates");

                        for (int curItem = 0; curItem < jsonArray.length(); curItem++) {
                            JSONObject subObj = jsonArray.getJSONObject(curItem);
                            int id = subObj.getInt("id");
                            String led = subObj.getString("LED");
                            String relay = subObj.getString("Relay");
                            String touchState=subObj.getString("TouchState");

                            // "Off" in any case stores 0, and anything else stores 1. Codes 22 and
                            // 23 store touch state for every gang. For example, code 30 with gang
                            // 1 reporting LED "On" and Relay "Off" stores LED 1 and relay 0 for
                            // that gang.
                            if (code == 22 || code == 23) {
                                controller.setTouchState(id, touchState.equalsIgnoreCase("Off") ? 0 : 1 );
                            } else if (code == 30) {
                                if (id == 1) {
                                    controller.setLedState(id, led.equalsIgnoreCase("Off") ? 0 : 1);
                                    controller.setRelayState(id, relay.equalsIgnoreCase("Off") ? 0 : 1);
                                } else {
                                    controller.setTouchState(id, touchState.equalsIgnoreCase("Off") ? 0 : 1);
                                }
                            } else if (code == 31) {
                                if (id == 1) {
                                    controller.setLedState(id, led.equalsIgnoreCase("Off") ? 0 : 1);
                                    controller.setRelayState(id, relay.equalsIgnoreCase("Off") ? 0 : 1);
                                } else if (id == 2) {
                                    controller.setLedState(id, led.equalsIgnoreCase("Off") ? 0 : 1);
                                    controller.setRelayState(id, relay.equalsIgnoreCase("Off") ? 0 : 1);
                                } else {
                                    controller.setTouchState(id, touchState.equalsIgnoreCase("Off") ? 0 : 1);
                                }
                            }
                        }


                        ((ControllerAdapter) controllersAdapter).notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Applies LED and relay states from a multi-gang report to the first listed controller with
     * the same id. Only the setMultiGangWifiSwitchLEDsAndRelays command is handled, and only
     * response1 is checked for "device_not_ready".
     */
    public void handleMultiGangResponse(int controllerId,int code,String command,String response1,String response2) {

        if (response1.equalsIgnoreCase("device_not_ready")) {
            return;
        }
        if (command.equalsIgnoreCase("setMultiGangWifiSwitchLEDsAndRelays")) {

            String led0 = "";
            String led1 = "";
            String led2 = "";
            String led3 = "";

            String val0 = "";
            String val1 = "";
            String val2 = "";
            String val3 = "";

            // response1 gives the values stored with setLedState and response2 those stored with
            // setRelayState, one comma-separated entry per gang. Codes 12 to 15 read one to four
            // entries. Fewer entries than the code expects throw ArrayIndexOutOfBoundsException,
            // which this method does not catch. Any other code leaves all eight strings empty.
            if (code == 12) {
                led0 = response1.split(",")[0];
                val0 = response2.split(",")[0];
            } else if (code == 13) {
                led0 = response1.split(",")[0];
                led1 = response1.split(",")[1];

                val0 = response2.split(",")[0];
                val1 = response2.split(",")[1];

            } else if (code == 14) {
                led0 = response1.split(",")[0];
                led1 = response1.split(",")[1];
                led2 = response1.split(",")[2];

                val0 = response2.split(",")[0];
                val1 = response2.split(",")[1];
                val2 = response2.split(",")[2];

            } else if (code == 15) {
                led0 = response1.split(",")[0];
                led1 = response1.split(",")[1];
                led2 = response1.split(",")[2];
                led3 = response1.split(",")[3];

                val0 = response2.split(",")[0];
                val1 = response2.split(",")[1];
                val2 = response2.split(",")[2];
                val3 = response2.split(",")[3];
            }

            // 1 for Off, 0 for On, -1 when missing
            int led0State = led0.equalsIgnoreCase("Off") ? 1
                    : led0.equalsIgnoreCase("On") ? 0 : -1;

            int led1State = led1.equalsIgnoreCase("Off") ? 1
                    : led1.equalsIgnoreCase("On") ? 0 : -1;

            int led2State = led2.equalsIgnoreCase("Off") ? 1
                    : led2.equalsIgnoreCase("On") ? 0 : -1;

            int led3State = led3.equalsIgnoreCase("Off") ? 1
                    : led3.equalsIgnoreCase("On") ? 0 : -1;

            int gang0State = val0.equalsIgnoreCase("Off") ? 1
                    : val0.equalsIgnoreCase("On") ? 0 : -1;

            int gang1State = val1.equalsIgnoreCase("Off") ? 1
                    : val1.equalsIgnoreCase("On") ? 0 : -1;

            int gang2State = val2.equalsIgnoreCase("Off") ? 1
                    : val2.equalsIgnoreCase("On") ? 0 : -1;

            int gang3State = val3.equalsIgnoreCase("Off") ? 1
                    : val3.equalsIgnoreCase("On") ? 0 : -1;


            // The double mapping leaves "On" stored as 1 and "Off" or a missing entry stored as 0.
            // For example, code 13 with response1 "On,Off" stores LEDs 1, 0, 0, 0. All four gangs
            // are written whatever the code.
            if(selectedControllers!=null) {
                Iterator iterator = selectedControllers.iterator();
                while (iterator.hasNext()) {
                    Controller crl = (Controller) iterator.next();
                    if ((crl.getControllerId().equalsIgnoreCase(controllerId + ""))) {
                        crl.setLedState(1, led0State ==0?1:0);
                        crl.setLedState(2, led1State==0?1:0);
                        crl.setLedState(3, led2State==0?1:0);
                        crl.setLedState(4, led3State==0?1:0);

                        crl.setRelayState(1, gang0State ==0?1:0);
                        crl.setRelayState(2, gang1State ==0?1:0);
                        crl.setRelayState(3, gang2State ==0?1:0);
                        crl.setRelayState(4, gang3State ==0?1:0);

                        ((ControllerAdapter) controllersAdapter).notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts the curtain animation for the first listed controller with the same id. "Open", in
     * any case, means opening; any other direction means closing. A non-numeric curtain number or
     * duration throws NumberFormatException to the caller.
     */
    public void handleTimedToggle(int controllerId,int code,String command,String curtainNumber,String direction,String value){
        if(selectedControllers!=null){
            Iterator iterator=selectedControllers.iterator();
            while (iterator.hasNext()){
                Controller crl=(Controller) iterator.next();
                if (crl.getControllerId().equalsIgnoreCase(controllerId + "")) {
                    runTimedToggle(crl,controllersAdapter, Integer.parseInt(curtainNumber), direction.equalsIgnoreCase("Open"), Integer.parseInt(value));
                    break;
                }
            }
        }
    }

    /**
     * Passes a status message to every listed controller with the same id that has a listener; the
     * loop does not stop at the first match. The first argument is always true.
     */
    public void notifyControllerStatus(int controllerId,String statusMsg){

        for(final Controller crl:selectedControllers) {
            if(crl.getListener()!=null)
            if (crl.getControllerId().equalsIgnoreCase(controllerId + "")) {

                boolean status;
                // A message "x-y" yields onResult(true, "x", "y"). A message containing
                // "device_not_ready" passes that text in place of the second part. Without a '-',
                // the [1] index throws.
                status = statusMsg.contains("device_not_ready") ? false : true;

                if (status)
                    crl.getListener().onResult(true,statusMsg.split("-")[0].trim(),statusMsg.split("-")[1]);
                else crl.getListener().onResult(true,statusMsg.split("-")[0].trim(),"device_not_ready");
            }
        }
    }

    /**
     * Forwards to the adapter, which finds the row for this id.
     */
    public void setControllerSelected(int controllerId,boolean enable){
        ((ControllerAdapter) controllersAdapter).setSwitchState(controllerId,enable);
    }

    /**
     * Uses the Activity overload of onAttach. Every listener is the host activity cast to its
     * interface, so a host that lacks one fails here with ClassCastException. The ControllersHost
     * cast only checks that the host implements it.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        try {
            toggleListener=(ToggleListener) getActivity();
            commandListener=(CommandListener) getActivity();
            readyListener=(ReadyListener)getActivity();
            groupSaveListener=(GroupSaveListener)getActivity();
            eventLogger=(EventLogger)getActivity();
            stateChecker=(StateChecker) getActivity();
            ControllersHost host=(ControllersHost) getActivity();
            messageListener=(MessageListener)getActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException(context + " must implement TextClicked");
        }
    }

    /**
     * Shows a dialog explaining why a permission is needed, then requests it when the user
     * confirms. Type 1 asks for CAMERA with code 165, type 3 for READ_EXTERNAL_STORAGE with code
     * 167, and any other type just closes the dialog. The request goes through the activity, so
     * the result reaches the activity rather than this fragment.
     */
    public void showPermissionDialog(Context cxt, String message, final int permission_type) {

        final Dialog dialog = new Dialog(cxt,R.style.MyDialogTheme);

        dialog.setContentView(R.layout.permission_message_display_dialog);

        final TextView okBtn = (TextView) dialog
                .findViewById(R.id.okBtn);

        TextView hintBtn = (TextView) dialog
                .findViewById(R.id.hintBtn);

        TextView messageText = (TextView) dialog.findViewById(R.id.messageTextView);
        TextView messageTitle = (TextView) dialog.findViewById(R.id.messageTitleTextView);

        messageTitle.setText("\u0631\u0627\u0647\u0646\u0645\u0627\u06cc \u0635\u062f\u0648\u0631 \u0645\u062c\u0648\u0632");
        messageText.setText(message);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (permission_type == 1) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 165);
                } else if (permission_type == 3) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 167);
                }
            }
        });

        dialog.show();
    }

    /**
     * Builds the three levels, each list before the adapter that is given it, then finds the
     * containers and shows the loading view. After the grids are set up, the host is asked to
     * refresh state and told the fragment is ready.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        allControllers = new ArrayList<>();
        selectedControllers = new ArrayList<>();

        controllersAdapter = new ControllerAdapter(ControllersFragment.this, getActivity(), selectedControllers);
        controllersRecycler = (RecyclerView) v.findViewById(R.id.list_controllers_recycleview);
        controllersRecycler.setAdapter(controllersAdapter);
        controllersRecycler.setHasFixedSize(true);

        categories = new ArrayList<>();

        categoriesAdapter = new CategoryAdapter(ControllersFragment.this, getActivity(), categories);
        categoriesRecycler = (RecyclerView) v.findViewById(R.id.list_categories_recycleview);
        categoriesRecycler.setAdapter(categoriesAdapter);
        categoriesRecycler.setHasFixedSize(true);

        sections = new ArrayList<>();

        sectionsAdapter = new SectionListAdapter(ControllersFragment.this, getActivity(), sections);
        sectionsRecycler = (RecyclerView) v.findViewById(R.id.list_sections_recycleview);
        sectionsRecycler.setAdapter(sectionsAdapter);
        sectionsRecycler.setHasFixedSize(true);

        mainContainer = (LinearLayout) v.findViewById(R.id.fragment_controllers_maincontainer);

        loadingContainer = (LinearLayout) v.findViewById(R.id.controllers_loading_items);
        noControllersContainer = (LinearLayout) v.findViewById(R.id.no_controllers_available_cotainer);
        categoriesContainer = (LinearLayout) v.findViewById(R.id.list_categories_container);
        sectionsContainer = (LinearLayout) v.findViewById(R.id.list_sections_container);

        loadingContainer.setVisibility(View.VISIBLE);

        controllersContainer = (LinearLayout) v.findViewById(R.id.liner_controllers_container);
        allOffOnButtonsContainer = (LinearLayout) v.findViewById(R.id.all_off_on_buttons_cotainer);

        allOffContainer= (RelativeLayout)v.findViewById(R.id.all_light_controllers_off_container);
        allOnContainer=(RelativeLayout)v.findViewById(R.id.all_light_controllers_on_container);

        allOffButton = (Button) v.findViewById(R.id.all_light_controllers_off_btn);
        allOnButton = (Button) v.findViewById(R.id.all_light_controllers_on_btn);

        allOffProgress=(ProgressBar) v.findViewById(R.id.all_light_controllers_off_pb);
        allOnProgress=(ProgressBar) v.findViewById(R.id.all_light_controllers_on_pb);

        // Both buttons send "toggleSectionAllOffOn|<category>,<section>,Off" or ",On" through the
        // StateChecker, with type -2 and an empty id. For example, category 2 and section 5 give
        // "toggleSectionAllOffOn|2,5,Off".
        allOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSectionAllowed(-2,"","toggleSectionAllOffOn|"+currentCategory+","+currentSection+",Off");
            }
        });

        allOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSectionAllowed(-2,"","toggleSectionAllOffOn|"+currentCategory+","+currentSection+",On");
            }
        });

        controllersRefresh = (SwipeRefreshLayout) v.findViewById(R.id.controllersListswipeToRefresh);
        categoriesRefresh = (SwipeRefreshLayout) v.findViewById(R.id.categoriesListswipeToRefresh);
        sectionsRefresh = (SwipeRefreshLayout) v.findViewById(R.id.sectionsListswipeToRefresh);


        controllersRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchControllers();
            }
        });
        categoriesRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchControllers();
            }
        });
        sectionsRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchControllers();
            }
        });

        // Disabled right after the listeners are set, so pulling down does nothing until something
        // enables these.
        categoriesRefresh.setEnabled(false);
        sectionsRefresh.setEnabled(false);
        controllersRefresh.setEnabled(false);

        initViews(v);
        // Must run after the three RecyclerViews have been found above.
        setupGridLayouts();

        // Asks the host for fresh state. onReady follows on the next line, before RootView is
        // assigned at the end.
        commandListener.refreshState();

        readyListener.onReady();

        this.RootView=v;
    }

    /**
     * Replaces the main container's content with fragment through the activity's support fragment
     * manager. The transaction is added to the back stack under name, so the system back action
     * restores the list.
     */
    public void showFragment(Fragment fragment, String name) {
        FragmentTransaction ft
                = getActivity()
                .getSupportFragmentManager()
                .beginTransaction();

        ft.replace(R.id.fragment_controllers_maincontainer, fragment, name);
        ft.addToBackStack(name);
        ft.commit();
    }

    /**
     * With an empty getName(), this shows the section's top level, the same as showSection.
     */
    public void applyControllerState(Controller state) {
        // getSectionName() fills the sub-category argument, and getName() is the group to open.
        ControllersFragment.this.filterControllers(state.getCategory(), state.getSection(), state.getSectionName(), state.getName());
    }

    public void copyFile(File sourceFile, File destFile) {

        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destFile)) {

            // The copy uses 1024-byte chunks until read reports end of stream. An IOException is
            // swallowed, so callers never learn that a copy failed, and the destination may be
            // partial or empty; both streams are closed either way.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
        }
    }

    public void onStatusUpdated(boolean status,String code){

    }

    /**
     * For example, ["4","","7"] disables every controller whose device number is 4 or 7. The whole
     * catalogue in allControllers is searched, not just the controllers on screen.
     */
    public void deselectControllers(String[] controllers) {

        // Ids are getControllerDevice() values as decimal strings. Empty entries, as from a
        // trailing comma, are skipped, and a non-numeric entry throws. Every controller with a
        // matching status is disabled, not just the first.
        for(String i:controllers){
            if(!i.isEmpty()){
                for(int n=0;n<allControllers.size();n++) {
                    if (allControllers.get(n).getControllerDevice() == Integer.parseInt(i)) {
                        allControllers.get(n).setEnabled(false);
                    }
                }
            }
        }

        ((ControllerAdapter)controllersAdapter).notifyDataSetChanged();
    }

    /**
     * The answer comes entirely from the host's StateChecker. This fragment adds no rule of its
     * own.
     */
    public boolean isSectionAllowed(int controllerType, String controllerId, final String cmd){
        return stateChecker.isAllowed(controllerType, controllerId, cmd);
    }

    /**
     * Opens a section at its top level, without a group.
     */
    public void showSection(int category, int section) {
          filterControllers(category,section,"","");
    }


    /**
     * Sets gang titles from a comma-separated value for the first listed controller with the same
     * id. Codes 12 to 15 read one to four titles. Any other code leaves all four titles blank, and
     * "NULL" in any case becomes an empty title.
     */
    public void updateControllerValues(int controllerId,int code,final String value){
        String set0="";
        String set1="";
        String set2="";
        String set3="";

        try{
             set0 = "";
             set1 = "";
             set2 = "";
             set3 = "";

            // Too few entries throw inside the try, keeping the titles read so far. For example,
            // code 14 with "Hall,Kitchen" sets two titles and blanks the third. split also drops
            // trailing empty entries, so "A,B," counts as two.
            if (code == 12) {
                set0 = value.split(",")[0];
            } else if (code == 13) {
                set0 = value.split(",")[0];
                set1= value.split(",")[1];
            } else if (code == 14) {
                set0 = value.split(",")[0];
                set1= value.split(",")[1];
                set2= value.split(",")[2];
            } else if (code == 15) {
                set0 = value.split(",")[0];
                set1= value.split(",")[1];
                set2= value.split(",")[2];
                set3= value.split(",")[3];
            }

        }catch(Exception ee){

        }

        if(selectedControllers!=null)
            for(final Controller crl:selectedControllers) {
            if (crl.getControllerId().equalsIgnoreCase(controllerId + "")) {


                crl.setGangTitle(1, !set0.equalsIgnoreCase("NULL") ? set0 : "");
                crl.setGangTitle(2, !set1.equalsIgnoreCase("NULL") ? set1 : "");
                crl.setGangTitle(3, !set2.equalsIgnoreCase("NULL") ? set2 : "");
                crl.setGangTitle(4, !set3.equalsIgnoreCase("NULL") ? set3 : "");

                ((ControllerAdapter) controllersAdapter).notifyDataSetChanged();

                break;
            }

        }
    }

    /**
     * Forwards the id, value and status message to the adapter, which applies them to the matching
     * row.
     */
    public void setControllerLabel(int controllerId,final String value,String statusMsg){
        ((ControllerAdapter)controllersAdapter).applyRemoteState(controllerId,value,statusMsg);
    }

    /**
     * Passes the text to the host's MessageListener to display.
     */
    public void showMessage(String message){
        messageListener.display(message)
        ;
    }

    /**
     * params holds category, section, maximum, progress, completed flag, direction flag (true for
     * all-on) and a section list, in that order. A short array or an unparsable number throws, and
     * the catch leaves both bars as they were.
     */
    public void updateProgressBar(String [] params){
        try {

            int category = Integer.parseInt(params[0]);
            int section = Integer.parseInt(params[1]);
            int maxProgress = Integer.parseInt(params[2]);
            int progress = Integer.parseInt(params[3]);
            boolean completed = Boolean.parseBoolean(params[4]);
            boolean isAllOn=Boolean.parseBoolean(params[5]);
            ArrayList<String> sections = new ArrayList<>();

            // params[6] is a bracketed list of "category,section" entries
            if (!params[6].isEmpty()) {
                // The outer brackets are cut, the rest is split on '.', and each piece loses its
                // first and last character. For example, "[(2,5).(3,1)]" gives "2,5" and "3,1".
                String sectionsString = params[6].substring(1, params[6].length() - 1);

                String[] tempList = sectionsString.split("\\.");

                for (String s : tempList)
                    sections.add(s.substring(1, s.length() - 1));

                if (sections.size() == 0
                        && sectionsString.contains("(")
                        && sectionsString.contains(")"))
                    sections.add(sectionsString
                            .substring(1, sectionsString.length() - 1));
            }

            // The bars react when the reported section is the one on screen. They also react when
            // the reported list contains the current section and the user still sits at the
            // position held in LabelTables.selectedCategory and selectedSection.
            if ((currentCategory == category && currentSection == section)||(
                    containsSectionEntry(sections, currentCategory, currentSection)
                            && currentCategory == LabelTables.selectedCategory
                            && currentSection == LabelTables.selectedSection)) {

                // Hides the bar for the reported direction on completion, at or beyond the
                // maximum, or at zero. For example, maximum 10 and progress 4 shows 4 of 10;
                // progress 10 hides it.
                if (completed || (progress >= maxProgress) || progress == 0) {
                    if(isAllOn)
                        allOnProgress.setVisibility(View.GONE);
                    else allOffProgress.setVisibility(View.GONE);
                } else {

                    if(isAllOn) {
                        allOnProgress.setVisibility(View.VISIBLE);
                        allOnProgress.setMax(maxProgress);
                        allOnProgress.setProgress(progress);
                    }else{
                        allOffProgress.setVisibility(View.VISIBLE);
                        allOffProgress.setMax(maxProgress);
                        allOffProgress.setProgress(progress);
                    }

                }
            }
        }catch(Exception ee){

        }
    }

    /**
     * Opens a category. With a single section, this goes straight to its controllers.
     */
    public void showSections(int category){
        loadSectionsForCategory(category);
    }

    public void applyControllerStates(String value){
        // The value is a comma-separated list of "id:state" pairs matched against
        // getControllerDevice(). For example "4:true,7:false" enables the controller with status 4
        // and disables 7. Any state other than "true" disables, and a pair without ':' throws
        // uncaught.
        String [] splittedStates=value.split(",");
        String id;
        String state;
        for(String st:splittedStates){
            id=st.split(":")[0];
            state=st.split(":")[1];

            // Only the controllers on screen are searched, unlike deselectControllers. A
            // non-numeric id throws NumberFormatException, uncaught.
            for (int i=0;i<selectedControllers.size();i++) {

                if (selectedControllers.get(i).getControllerDevice() == Integer.parseInt(id)) {
                    selectedControllers.get(i).setEnabled(state.equalsIgnoreCase("true"));
                }
            }
        }

        ((ControllerAdapter)controllersAdapter).notifyDataSetChanged();

        // Only enabled, switchable controllers count. Any all-off one enables the all-off
        // control, any all-on one the all-on control, and with neither the whole button row is
        // hidden.
        int allOffCount=0;
        int allOnCount=0;
        Iterator iterator=selectedControllers.iterator();
        while(iterator.hasNext()){
            Controller crl=(Controller) iterator.next();
            if(crl.isEnabled())
                if(crl.isSwitchable()) {
                    if (crl.isAllOff())
                        allOffCount++;

                    if (crl.isAllOn())
                        allOnCount++;
                }
        }

        // For example, one enabled, switchable controller that is all-off but not all-on shows the
        // row with only the all-off control enabled.
        if(allOffCount>0||allOnCount>0){
            allOffOnButtonsContainer.setVisibility(View.VISIBLE);

                allOffContainer.setEnabled(allOffCount>0);
                allOnContainer.setEnabled(allOnCount>0);
        }else{
            allOffOnButtonsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // rebuild the grids once the new layout has been measured
        RootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the grids are rebuilt once per
                // configuration change, not on every later layout pass.
                RootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ControllersFragment.this.setupGridLayouts();
            }
        });
    }


    /**
     * Posts the stored credentials as form fields to ApiUrls.controllersUrl. Volley delivers the
     * reply on the main thread. A reply goes to parseControllers, and an error shows the category
     * level with whatever it already held.
     */
    public void fetchControllers() {

        AppController.logDebug("mbl:", PrefsStore.getMobile(getActivity().getApplicationContext()));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.controllersUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                AppController.logDebug("controllers_list", response.toString());

                parseControllers(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure, the previous catalogue stays in memory, so the category grid shows
                // the last successful load, or nothing at the first one.
                noControllersContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.GONE);
                controllersContainer.setVisibility(View.GONE);
                categoriesContainer.setVisibility(View.VISIBLE);
                sectionsContainer.setVisibility(View.GONE);

                eventLogger.logEvent("categories","");

                // All three spinners are stopped, whichever level started the refresh.
                categoriesRefresh.setRefreshing(false);
                sectionsRefresh.setRefreshing(false);
                controllersRefresh.setRefreshing(false);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the values are read
                // from PrefsStore at send time, not when this method runs.
                Map<String, String> params = new HashMap<String, String>();
                // form data

                params.put("UserName", PrefsStore.getUserName(ControllersFragment.this.getActivity().getApplicationContext()));
                params.put("Password", PrefsStore.getPassword(ControllersFragment.this.getActivity().getApplicationContext()));
                params.put("Mobile", PrefsStore.getUserMobile(ControllersFragment.this.getActivity().getApplicationContext()));
                params.put("mbl", PrefsStore.getMobile(ControllersFragment.this.getActivity().getApplicationContext()));
                params.put("tkn", PrefsStore.getToken(ControllersFragment.this.getActivity().getApplicationContext()));

                return params;
            }


        };

        AppController.addToRequestQueue(strReq);
    }

    public void parseControllers(final String json) {
        // Runs on the UI thread because it rewrites adapters and views; a catalogue that comes
        // after the fragment left its activity is dropped.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(json);

                    // The reply must be an object with a "controllers" array. All four lists are
                    // cleared first, so a reload replaces the catalogue rather than appending to
                    // it.
                    JSONArray jsonArray=obj.getJSONArray("controllers");

                    allControllers.clear();

                    categories.clear();
                    ((CategoryAdapter) categoriesAdapter).refresh();

                    selectedControllers.clear();
                    ((ControllerAdapter) controllersAdapter).refresh();

                    sections.clear();
                    ((SectionListAdapter) sectionsAdapter).refresh();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject subObj = jsonArray.getJSONObject(i);

                        // Every key read here is required. A missing one throws JSONException
                        // mid-loop, which leaves allControllers partly filled and skips
                        // refreshCategories, so the category grid is shown empty.
                        Controller crl = new Controller(
                                subObj.getString("ControllerID"),
                                subObj.getString("Name"),
                                subObj.getInt("ControllerType"),
                                subObj.getInt("ControllerDevice"),
                                subObj.getInt("Category"),
                                subObj.getString("CategoryName"),
                                subObj.getInt("Section"),
                                subObj.getString("SectionName"),
                                subObj.getString("GroupName"),
                                "",
                                subObj.getInt("RFID"),
                                subObj.getInt("AllOff"),
                                subObj.getInt("AllOn"),
                                subObj.getInt("AquaCoolerTimerValue")
                        );

                        crl.setTimeout(subObj.getInt("AquaCoolerTimerValue"));


                        allControllers.add(crl);
                    }

                    // Rebuilds the category level and resets the position to LabelTables'
                    // selection, so each load returns the user to the top level.
                    refreshCategories();

                } catch (JSONException e) {
                    e.printStackTrace();
                    noControllersContainer.setVisibility(View.GONE);
                    loadingContainer.setVisibility(View.GONE);
                    controllersContainer.setVisibility(View.GONE);
                    categoriesContainer.setVisibility(View.VISIBLE);
                    sectionsContainer.setVisibility(View.GONE);

                    eventLogger.logEvent("categories","");

                }

                // Stopped whether parsing succeeded or failed.
                categoriesRefresh.setRefreshing(false);
                sectionsRefresh.setRefreshing(false);
                controllersRefresh.setRefreshing(false);

            }
        });
    }

    /**
     * Offers three actions for the current section's background: camera, gallery, or clearing the
     * saved image. Camera and gallery first check their permission and show the explanation dialog
     * when it is missing. Every choice closes this dialog.
     */
    public void showImageSourceDialog() {
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.image_source_dialog, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        ImageView cameraImageButton = (ImageView) dialogView.findViewById(R.id.camera_image_source_btn);
        ImageView galleryImageButton = (ImageView) dialogView.findViewById(R.id.gallery_image_source_btn);
        TextView clearTextView=(TextView)dialogView.findViewById(R.id.clear_section_bg_textview);

        cameraImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    showPermissionDialog(getActivity(), "\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc \u062c\u0647\u062a \u06af\u0631\u0641\u062a\u0646 \u0639\u06a9\u0633 \u0628\u0627 \u062f\u0648\u0631\u0628\u06cc\u0646 \u0646\u06cc\u0627\u0632 \u0628\u0647 \u0635\u062f\u0648\u0631 \u0645\u062c\u0648\u0632 \u0645\u0631\u0628\u0648\u0637\u0647 \u0627\u0632 \u0637\u0631\u0641 \u0634\u0645\u0627 \u0645\u06cc \u0628\u0627\u0634\u062f. \u0644\u0637\u0641\u0627 \u067e\u0633 \u0627\u0632 \u0628\u0627\u0632 \u0634\u062f\u0646 \u067e\u0646\u062c\u0631\u06c0 \u0645\u062c\u0648\u0632 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u062f\u0648\u0631\u0628\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u0627\u0646\u062f\u0631\u0648\u06cc\u062f\u06cc \u062e\u0648\u062f\u060c \u06a9\u0644\u06cc\u062f allow (\u0645\u062c\u0627\u0632 \u0627\u0633\u062a) \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.", 1);
                } else {

                    openCamera();
                }
                dialog.dismiss();
            }
        });

        galleryImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    showPermissionDialog(getActivity(), "\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc \u062c\u0647\u062a \u0627\u0646\u062a\u062e\u0627\u0628 \u0639\u06a9\u0633 \u06cc\u0627 \u0648\u06cc\u062f\u0626\u0648 \u0627\u0632 \u06af\u0627\u0644\u0631\u06cc \u0646\u06cc\u0627\u0632 \u0628\u0647 \u0635\u062f\u0648\u0631 \u0645\u062c\u0648\u0632 \u0645\u0631\u0628\u0648\u0637\u0647 \u0627\u0632 \u0637\u0631\u0641 \u0634\u0645\u0627 \u0645\u06cc \u0628\u0627\u0634\u062f. \u0644\u0637\u0641\u0627 \u067e\u0633 \u0627\u0632 \u0628\u0627\u0632 \u0634\u062f\u0646 \u067e\u0646\u062c\u0631\u06c0 \u0645\u062c\u0648\u0632 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u062d\u0627\u0641\u0638\u06c0 \u062f\u0633\u062a\u06af\u0627\u0647 \u0627\u0646\u062f\u0631\u0648\u06cc\u062f\u06cc \u062e\u0648\u062f\u060c \u06a9\u0644\u06cc\u062f allow (\u0645\u062c\u0627\u0632 \u0627\u0633\u062a) \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.", 3);

                } else {

                    openGallery();
                }
                dialog.dismiss();
            }
        });

        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the image for the current position and redraws, which leaves both
                // containers without a background.
                deleteSectionImage(currentCategory,currentSection);

                updateSectionBackground();

                dialog.dismiss();
            }
        } );

        dialog.show();
    }

    /**
     * Tells the host the mode is "cam", then opens the picker's camera with request 35. The photo
     * comes back through onActivityResult and on to the crop screen.
     */
    public void openCamera() {
        commandListener.setMode("cam");
        MediaPickerActivity.openCamera(this, 35, true, true);
    }

    /**
     * Tells the host the mode is "gallery" and opens the picker for photos only with request 35.
     * Picker cropping is off because the crop screen runs afterwards.
     */
    public void openGallery() {
        commandListener.setMode("gallery");

        vn.tungdx.mediapicker.MediaOptions.Builder mediaPickerBuilder= new vn.tungdx.mediapicker.MediaOptions.Builder();
        mediaPickerBuilder.selectPhoto();
        mediaPickerBuilder.setIsCropped(false);
        MediaPickerActivity.open(this, 35, mediaPickerBuilder.build());
    }

    /**
     * Has no methods. onAttach still requires the host activity to implement it.
     */
    public interface ControllersHost{

    }

    /**
     * Receives the toggles forwarded by onToggle.
     */
    public interface ToggleListener{
        void toggle(int controllerId, int deviceType, String message);
    }

    /**
     * sendCommand carries every state query from requestControllerState. setMode is called before
     * the camera or gallery opens, and refreshState once in onViewCreated.
     */
    public interface CommandListener{
        void sendCommand(int controllerId, int deviceType, String message);
        void setMode(String mode);
        void refreshState();
    }

    /**
     * Called once from onViewCreated, after the lists, views and grids are set up.
     */
    public interface ReadyListener{
        void onReady();
    }

    /**
     * Receives the comma-separated device numbers of a section's top level each time
     * filterControllers lists at least one controller.
     */
    public interface GroupSaveListener{
        void saveGroup(String groupName);
    }

    /**
     * Receives the level reached, such as "categories", "sections", "controllers" or
     * "group_controllers". The second argument carries the group name for the last one.
     */
    public interface EventLogger{
        void logEvent(String logType,String log);
    }

    /**
     * Displays the text passed to showMessage.
     */
    public interface MessageListener{
        void display(String message);
    }

    /**
     * Decides whether a command may run. isSectionAllowed and the all-on and all-off buttons go
     * through it.
     */
    public interface StateChecker{
        boolean isAllowed(int controllerType, String controllerId, String command);
    }
}
