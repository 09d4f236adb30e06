/*
 * A fragment that acts as an on-screen infrared remote for a fireplace. It has two upper buttons
 * and twelve numbered keys, and each press sends one command through the host activity for the
 * controller named in the fragment's arguments. onAttach takes three callbacks from the host
 * activity, onCreateView reads the title and controller id, and onViewCreated wires every button.
 * Every press shows a progress indicator, stores a result callback and sends the command. The host
 * later passes the controller's reply to onControllerResponse, which hides the indicator and
 * flashes the pressed button green or red before its normal background comes back.
 */
package com.ralravan.panelclient.irremote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;

/**
 * The NewApi lint check is silenced for the whole class, which covers the View.setBackground calls
 * that every key flash relies on.
 */
@SuppressLint("NewApi") public class IrRemoteFireplaceFragment extends Fragment {

	/**
	 * Both strings start empty and are replaced in onCreateView. controllerId must be decimal
	 * integer text because sendKey parses it, and onControllerResponse compares incoming ids
	 * against it.
	 */
	private String title = "", controllerId = "";
	/**
	 * Set only at the end of onViewCreated, so it stays null until the view has been created;
	 * onConfigurationChanged reads it.
	 */
	private View rootView;
	
	/**
	 * Filled by onAttach from the host activity, which runs before onCreateView and onViewCreated,
	 * so notifyTitle can use it during view setup.
	 */
	TitleListener titleListener;
	CommandSender commandSender;
	RefreshListener refreshListener;
	/**
	 * Holds only the callback from the most recent sendKey. A reply for this controller is
	 * therefore applied to whichever button was pressed last, and it stays set after a result
	 * arrives.
	 */
	ResultCallback resultCallback;
	

	/**
	 * Assigned in onViewCreated and captured by the click handlers and their delayed restore
	 * runnables, which read them when they run.
	 */
	public Button upLeftButton, upRightButton,
				   key1Button, key2Button, key3Button,
				   key4Button, key5Button, key6Button,
				   key7Button, key8Button, key9Button,
				   key10Button, key11Button, key12Button;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Only inflates the layout here; the buttons are looked up and wired in onViewCreated,
		// which receives this returned view.
		View rootView = inflater.inflate(R.layout.fragment_irremote_fireplace, container, false);
		
		// The arguments bundle must be present, or getArguments() returns null and this line
		// throws. A missing key leaves the field null, which later breaks notifyTitle's title and
		// sendKey's integer parse.
		title = getArguments().getString("title");	
		controllerId = getArguments().getString("controllerID");
		
		return rootView;
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
        // The host activity must implement all three listener interfaces. A failed cast is
        // rethrown as a new ClassCastException with a generic message, so the original cause is
        // not carried along.
        try {
        	// getActivity() is used rather than the parameter; after super.onAttach it returns the
        	// same host this fragment is attaching to.
        	titleListener = (TitleListener) getActivity();
        	commandSender = (CommandSender) getActivity();
        	refreshListener = (RefreshListener) getActivity();
        	
        }catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
	}
	
	@Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        
        final View view = rootView;
        
        // Each id must exist in fragment_irremote_fireplace. Otherwise findViewById returns null
        // and the setOnClickListener call below it throws.
        upLeftButton = (Button) view.findViewById(R.id.button_irremote_fireplace_up_left);
        upRightButton = (Button) view.findViewById(R.id.button_irremote_fireplace_up_right);
        
        key1Button = (Button) view.findViewById(R.id.ir_fireplace_key_1_button);
        key2Button = (Button) view.findViewById(R.id.ir_fireplace_key_2_button);
        key3Button = (Button) view.findViewById(R.id.ir_fireplace_key_3_button);
        key4Button = (Button) view.findViewById(R.id.ir_fireplace_key_4_button);
        key5Button = (Button) view.findViewById(R.id.ir_fireplace_key_5_button);
        key6Button = (Button) view.findViewById(R.id.ir_fireplace_key_6_button);
        key7Button = (Button) view.findViewById(R.id.ir_fireplace_key_7_button);
        key8Button = (Button) view.findViewById(R.id.ir_fireplace_key_8_button);
        key9Button = (Button) view.findViewById(R.id.ir_fireplace_key_9_button);
        key10Button = (Button) view.findViewById(R.id.ir_fireplace_key_10_button);
        key11Button = (Button) view.findViewById(R.id.ir_fireplace_key_11_button);
        key12Button = (Button) view.findViewById(R.id.ir_fireplace_key_12_button);
        
        // Forwards the title field, not the argument, to the host activity. The argument is not
        // used by notifyTitle.
        notifyTitle(controllerId);
        
        // Every handler below follows the same sequence: show progress, send the key, then in the
        // callback hide progress, flash a result background and restore the base one after 400 ms.
        upLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The indicator is hidden only inside onResult. If no reply containing res:ok or
				// res:error arrives, only the timeout given here removes it.
				AppController.showProgressWithTimeout(true, 25, "");
				
				// The same text is passed as key and value; only value ends up in the command,
				// giving applyIRRemoteFirePlaceKey:key_up_left.
				sendKey("key_up_left", "key_up_left", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						
						AppController.logDebug("irremote_fireplace", "action up left resultIsOk:"+resultIsOk);
					
						AppController.showProgress(false);
						
						// true comes from a reply containing res:ok and false from one containing
						// res:error; other replies never call onResult.
						if(resultIsOk){
							
							upLeftButton.setBackground(upLeftButton.getResources().getDrawable(R.drawable.ir_fireplace_upper_left_button_bg_green));
							
							// new Handler() binds to the looper of the thread that runs onResult,
							// so onControllerResponse must be called on a thread with a looper,
							// normally the main thread. The base background is restored 400 ms
							// later, from the view's own resources, so a detached fragment is no
							// matter.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									upLeftButton.setBackground(upLeftButton.getResources().getDrawable(R.drawable.ir_fireplace_upper_left_button_bg));
								}
							}, 400);
							
						}else{
							
							// On failure the red variant of this button's own drawable set is
							// shown, then the base drawable is put back by the same 400 ms delayed
							// post used for success.
							upLeftButton.setBackground(upLeftButton.getResources().getDrawable(R.drawable.ir_fireplace_upper_left_button_bg_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									upLeftButton.setBackground(upLeftButton.getResources().getDrawable(R.drawable.ir_fireplace_upper_left_button_bg));
								}
							}, 400);
							
						}
						
					}
				});
			}
		});
        
        
		// Same flow as the upper-left key, but it uses the upper-right drawable set and sends
		// key_up_right.
		upRightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AppController.showProgressWithTimeout(true, 25, "");

				sendKey("key_up_right", "key_up_right", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						
						AppController.logDebug("irremote_fireplace", "action up right resultIsOk:"+resultIsOk);
						
						AppController.showProgress(false);
						
						if(resultIsOk){
							
							// The upper-right button has its own green, red and base drawables, so
							// its shape is kept during the flash.
							upRightButton.setBackground(upRightButton.getResources().getDrawable(R.drawable.ir_fireplace_upper_right_button_bg_green));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									upRightButton.setBackground(upRightButton.getResources().getDrawable(R.drawable.ir_fireplace_upper_right_button_bg));
								}
							}, 400);
							
						}else{
							
							upRightButton.setBackground(upRightButton.getResources().getDrawable(R.drawable.ir_fireplace_upper_right_button_bg_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									upRightButton.setBackground(upRightButton.getResources().getDrawable(R.drawable.ir_fireplace_upper_right_button_bg));
								}
							}, 400);
						}
						
					}
				});
			}
		});
        
        
        // Keys 1, 2 and 4 to 9 flash with the round-rect black drawable set, while keys 3 and 10
        // to 12 use the round key set.
        key1Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AppController.showProgressWithTimeout(true, 25, "");
				
				sendKey("key_1", "key_1", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						AppController.logDebug("irremote_fireplace", "action up right resultIsOk:"+resultIsOk);
						
						AppController.showProgress(false);
						
						if(resultIsOk){
							
							// The success and failure branches differ only in the drawable shown;
							// both restore ir_fireplace_round_rect_black_button_bg, so the base
							// look does not depend on the result.
							key1Button.setBackground(key1Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_green));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key1Button.setBackground(key1Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}else{
							
							key1Button.setBackground(key1Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key1Button.setBackground(key1Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}
						
					}
				});
			}
		});
        
        
        // Sends key_2 and uses the round-rect black drawables, like key 1.
        key2Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AppController.showProgressWithTimeout(true, 25, "");
				
				sendKey("key_2", "key_2", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						AppController.logDebug("irremote_fireplace", "action up right resultIsOk:"+resultIsOk);
						
						AppController.showProgress(false);
						
						if(resultIsOk){
							
							key2Button.setBackground(key2Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_green));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key2Button.setBackground(key2Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}else{
							
							key2Button.setBackground(key2Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key2Button.setBackground(key2Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}
					}
				});
			}
		});
        
        
        // Sends key_3. Unlike its neighbours, this key uses the ir_fireplace_round_key_1
        // background set for its flash and its restore.
        key3Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AppController.showProgressWithTimeout(true, 25, "");
				
				sendKey("key_3", "key_3", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						AppController.logDebug("irremote_fireplace", "action up right resultIsOk:"+resultIsOk);
						
						AppController.showProgress(false);
						
						if(resultIsOk){
							
							// The restore runnable must set the same base drawable that the layout
							// gives this button, or the button keeps a different look after the
							// first press.
							key3Button.setBackground(key3Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background_green));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key3Button.setBackground(key3Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background));
								}
							}, 400);
							
						}else{
							
							key3Button.setBackground(key3Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key3Button.setBackground(key3Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background));
								}
							}, 400);
							
						}
					}
				});
			}
		});
        
        
        // Sends key_4 with the round-rect black drawable set.
        key4Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AppController.showProgressWithTimeout(true, 25, "");
				
				sendKey("key_4", "key_4", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						AppController.logDebug("irremote_fireplace", "action up right resultIsOk:"+resultIsOk);
						
						AppController.showProgress(false);
						
						if(resultIsOk){
							
							key4Button.setBackground(key4Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_green));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key4Button.setBackground(key4Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}else{
							
							key4Button.setBackground(key4Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key4Button.setBackground(key4Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}
					}
				});
			}
		});
        
        
        // Sends key_5 with the round-rect black drawable set.
        key5Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AppController.showProgressWithTimeout(true, 25, "");
				
				sendKey("key_5", "key_5", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						AppController.logDebug("irremote_fireplace", "action up right resultIsOk:"+resultIsOk);
						
						AppController.showProgress(false);
						
						if(resultIsOk){
							
							key5Button.setBackground(key5Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_green));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key5Button.setBackground(key5Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}else{
							
							key5Button.setBackground(key5Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key5Button.setBackground(key5Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}
					}
				});
			}
		});
        
        
        // Sends key_6 with the round-rect black drawable set.
        key6Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AppController.showProgressWithTimeout(true, 25, "");
				
				sendKey("key_6", "key_6", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						AppController.logDebug("irremote_fireplace", "action up right resultIsOk:"+resultIsOk);
						
						AppController.showProgress(false);
						
						if(resultIsOk){
							
							key6Button.setBackground(key6Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_green));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key6Button.setBackground(key6Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}else{
							
							key6Button.setBackground(key6Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key6Button.setBackground(key6Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}
					}
				});
			}
		});
        
       
        // Sends key_7 with the round-rect black drawable set.
        key7Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AppController.showProgressWithTimeout(true, 25, "");
				
				sendKey("key_7", "key_7", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						AppController.logDebug("irremote_fireplace", "action up right resultIsOk:"+resultIsOk);
						
						AppController.showProgress(false);
						
						if(resultIsOk){
							
							key7Button.setBackground(key7Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_green));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key7Button.setBackground(key7Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}else{
							
							key7Button.setBackground(key7Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key7Button.setBackground(key7Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}
					}
				});
			}
		});
        
        
        // Sends key_8 with the round-rect black drawable set.
        key8Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AppController.showProgressWithTimeout(true, 25, "");
				
				sendKey("key_8", "key_8", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						AppController.logDebug("irremote_fireplace", "action up right resultIsOk:"+resultIsOk);
						
						AppController.showProgress(false);
						
						if(resultIsOk){
							
							key8Button.setBackground(key8Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_green));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key8Button.setBackground(key8Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}else{
							
							key8Button.setBackground(key8Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key8Button.setBackground(key8Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}
					}
				});
			}
		});
        
        
        // Sends key_9 with the round-rect black drawable set.
        key9Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AppController.showProgressWithTimeout(true, 25, "");
				
				sendKey("key_9", "key_9", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						AppController.logDebug("irremote_fireplace", "action up right resultIsOk:"+resultIsOk);
						
						AppController.showProgress(false);
						
						if(resultIsOk){
							
							key9Button.setBackground(key9Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_green));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key9Button.setBackground(key9Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}else{
							
							key9Button.setBackground(key9Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key9Button.setBackground(key9Button.getResources().getDrawable(R.drawable.ir_fireplace_round_rect_black_button_bg));
								}
							}, 400);
							
						}
					}
				});
			}
		});
        
        
        // Sends key_10 and, like key 3, uses the round key background set.
        key10Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AppController.showProgressWithTimeout(true, 25, "");
				
				sendKey("key_10", "key_10", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						AppController.logDebug("irremote_fireplace", "action up right resultIsOk:"+resultIsOk);
						
						AppController.showProgress(false);
						
						if(resultIsOk){
							
							key10Button.setBackground(key10Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background_green));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key10Button.setBackground(key10Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background));
								}
							}, 400);
							
						}else{
							
							key10Button.setBackground(key10Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key10Button.setBackground(key10Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background));
								}
							}, 400);
							
						}
					}
				});
			}
		});
        
        
        // Sends key_11 with the round key background set.
        key11Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AppController.showProgressWithTimeout(true, 25, "");
				
				sendKey("key_11", "key_11", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						AppController.logDebug("irremote_fireplace", "action up right resultIsOk:"+resultIsOk);
						
						AppController.showProgress(false);
						
						if(resultIsOk){
							
							key11Button.setBackground(key11Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background_green));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key11Button.setBackground(key11Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background));
								}
							}, 400);
							
						}else{
							
							key11Button.setBackground(key11Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key11Button.setBackground(key11Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background));
								}
							}, 400);
							
						}
					}
				});
			}
		});
        
        
        // Sends key_12 with the round key background set.
        key12Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AppController.showProgressWithTimeout(true, 25, "");
				
				sendKey("key_12", "key_12", new ResultCallback() {
					
					@Override
					public void onResult(boolean resultIsOk) {
						AppController.logDebug("irremote_fireplace", "action up right resultIsOk:"+resultIsOk);
						
						AppController.showProgress(false);
						
						if(resultIsOk){
							
							key12Button.setBackground(key12Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background_green));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key12Button.setBackground(key12Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background));
								}
							}, 400);
							
						}else{
							
							key12Button.setBackground(key12Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background_red));
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									key12Button.setBackground(key12Button.getResources().getDrawable(R.drawable.ir_fireplace_round_key_1_background));
								}
							}, 400);
							
						}
					}
				});
			}
		});
        
        
        
        // Stored last, after all listeners are attached, so onConfigurationChanged reads the
        // created view rather than null.
        this.rootView = view;

	}
	
	
	//handle incoming controller response
	public void onControllerResponse(String id, String data){
		
		// The match ignores case, so an id of "7" from the host matches controllerId "7". Replies
		// for other controllers are dropped without touching the callback.
		if(controllerId.equalsIgnoreCase(id)){
			
			// The callback stays null until the first key press, so replies that come before any
			// press are ignored.
			if(resultCallback != null){
				
				// res:ok is tested first, so data holding both markers counts as success. For
				// example, "  res:ok\n" trims to "res:ok" and calls onResult(true).
				if(data.trim().contains("res:ok")){
		    		
					resultCallback.onResult(true);
					
				}else if((data.trim()).contains("res:error")){
					
					resultCallback.onResult(false);
					
				}
			}
			
			
		}
		
	}
	
	
	
	/**
	 * The key parameter is not used here; only value is sent. The reply arrives later and
	 * separately through onControllerResponse, not from this call.
	 */
	public void sendKey(String key, String value, ResultCallback resultCallback){
		
		// The callback is stored before the command goes out, so even a reply delivered at once
		// finds the callback for this press.
		this.resultCallback = resultCallback;
		
		// For controllerId "12" and value "key_5" this sends sendCommand(12, 11,
		// "applyIRRemoteFirePlaceKey:key_5"). A non-numeric or null controllerId makes parseInt
		// throw NumberFormatException before anything is sent.
		commandSender.sendCommand(Integer.parseInt(controllerId), 11, "applyIRRemoteFirePlaceKey:"+value);
		
	}
	
	
	
	/**
	 * Asks the host to refresh and does not use the controllerID argument. It relies on
	 * refreshListener having been set in onAttach.
	 */
	public void notifyRefresh(String controllerID){
        refreshListener.onRefreshRequested();
    }

	/**
	 * Sends the stored title, read from the arguments in onCreateView, and does not use the
	 * controllerID argument.
	 */
	public void notifyTitle(String controllerID){
		titleListener.updateTitle(title);
        
    }
	  
	
	/**
	 * Private, so only this fragment's own handlers supply callbacks. onResult receives true for
	 * res:ok and false for res:error.
	 */
	private interface ResultCallback{
		
		public void onResult(boolean resultIsOk);
	}
	
	/**
	 * Must be implemented by the host activity, or onAttach throws; notifyRefresh calls it.
	 */
	public interface RefreshListener {
		public void onRefreshRequested();
	}
	
	/**
	 * Must be implemented by the host activity; it receives the title argument when the view is
	 * created.
	 */
	public interface TitleListener {
        public void updateTitle(String title);
    }
	
	/**
	 * Must be implemented by the host activity; it sends each key press for the numeric controller
	 * id with command id 11 and the key payload.
	 */
	public interface CommandSender{
		public void sendCommand(int controllerID, int commandId, String data);
	}
	
	
	/**
	 * Registers a global-layout listener that removes itself on its first layout pass, so it runs
	 * once per configuration change and does nothing else.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			}
		});

	}

}
