/*
 * Shows a settings screen that loads a repeat flag and a waiting time from the private "ielts"
 * preferences into a toggle and a text field. Pressing OK writes both values back and swaps in a
 * VocViewPagerFragment for the stored catId in place of this screen. catId reaches onCreateView
 * through the fragment arguments. The preferences editor made there is shared with the click
 * listener. onDestroy hides the soft keyboard.
 */
package com.welvotor.ielts.vocabulary;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.welvotor.ielts.vocabulary.helper.CommonHelper;

/**
 * The lint check is suppressed because of the catId constructor. catId is kept in arguments, so a
 * fragment rebuilt by the system through the no-arg constructor still reads it back.
 */
@SuppressLint("ValidFragment")
public class ConfigFragment extends Fragment{


    EditText waiting_time;
    CommonHelper myhelper;
    SharedPreferences pr;
    SharedPreferences.Editor ed;
    ToggleButton toggle;
    /**
     * Stays 0 when the fragment has no arguments, for example after the no-arg constructor, and
     * that 0 is then handed to VocViewPagerFragment.
     */
    long catId =0;
    public ConfigFragment(){}
    public ConfigFragment(long catId){
        Bundle args = new Bundle();
        args.putLong("catId", catId);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_config, container, false);
        if (getArguments() != null)
            catId = getArguments().getLong("catId");

        // Defaults are isRepeat true and waiting_time 8.
        pr = getActivity().getSharedPreferences("ielts", Context.MODE_PRIVATE);
        // The editor is kept in a field so the OK listener created below can write through it
        // later.
        ed = pr.edit();
        Boolean isRepeat = pr.getBoolean("isRepeat",true);
        toggle = (ToggleButton) rootView.findViewById(R.id.isRepeat);
        toggle.setChecked(isRepeat);
        waiting_time = (EditText) rootView.findViewById(R.id.waitingTime);
        Integer timeClick =pr.getInt("waiting_time", 8);
        waiting_time.setText(timeClick.toString());
        // Moves the cursor after the last character, for example to position 1 for "8", so typing
        // adds digits at the end.
        waiting_time.setSelection(this.waiting_time.getText().length());
        Button buttonOk = (Button) rootView
                .findViewById(R.id.button1);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repeat flag is committed on its own first, so it is saved even when the
                // waiting-time parse below fails.
                ed.putBoolean("isRepeat", toggle.isChecked());
                ed.commit();
                // Empty or non-numeric text keeps the saved waiting time.
                try {
                    ed.putInt("waiting_time", Integer.parseInt(waiting_time.getText().toString()));
                    ed.commit();
                } catch (NumberFormatException e) {
                }
                // Replacing the content of frame_container removes this screen, and this
                // transaction adds no back stack entry.
                VocViewPagerFragment fragment = VocViewPagerFragment.newInstance(catId);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment)
                        .commit();
            }
        });

        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception, such as getActivity() returning null or waiting_time never having been
        // set, is swallowed so destruction still completes.
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(waiting_time.getWindowToken(),0);
        }catch(Exception ex){

        }
    }
}
