/*
 * Edits the user's nickname: the field is pre-filled from GlobalConfigure.user_NickName, gains
 * focus and opens the keyboard after a short delay. A TextWatcher caps the length using a weighted
 * count, and Save writes the name through ManUsers and the global before going back. keyboard()
 * sets inputManager, which both click branches use, so it has to run in onCreateView.
 */
package com.smarthome.ipcsheep.main.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManUsers;
import com.smarthome.ipcsheep.pubs.PublicFuns;

import java.util.Timer;
import java.util.TimerTask;

public class PersonalInfoNameFragment extends Fragment implements View.OnClickListener{
	private Button btnSave;
	private EditText etName;
	private ImageButton ibBack;
	private InputMethodManager inputManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_personal_info_name, container, false);
		btnSave = (Button) view.findViewById(R.id.fragment_personal_info_name_btn_save);
		etName = (EditText) view.findViewById(R.id.fragment_personal_info_name_et_name);
		ibBack = (ImageButton) view.findViewById(R.id.fragment_personal_info_name_ib_back);
		etName.setText(GlobalConfigure.user_NickName);
		btnSave.setOnClickListener(this);		
		ibBack.setOnClickListener(this);
		etName.clearFocus();
		// Clearing focus and then requesting it leaves etName as the focused view, which the
		// delayed showSoftInput call needs as its target.
		etName.requestFocus();
		keyboard();
		etName.addTextChangedListener(textWatcher);
        return view;
	}
	/**
	 * The watcher trims characters before the cursor until the weighted length is 20 or less.
	 */
	TextWatcher textWatcher = new TextWatcher() {
        private int editStart; //光标开始位置 
        private int editEnd; //光标结束位置 
        private int maxLen = 20; 

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, 
                int after) {
        } 

        @Override
        public void onTextChanged(CharSequence s, int start, int before, 
                int count) { 
        } 

        @Override
        public void afterTextChanged(Editable s) { 
            editStart = etName.getSelectionStart(); 
            editEnd = etName.getSelectionEnd(); 
            // The listener is detached while the text is rewritten, because setText would
            // otherwise call afterTextChanged again from inside itself.
            etName.removeTextChangedListener(textWatcher); 
            //首先判断是否超过了规定的长度
            if(!TextUtils.isEmpty(etName.getText())){ 
                // Each pass deletes the one character just before the cursor and moves the cursor
                // back by one. For example, 20 ASCII characters plus one Chinese character typed
                // at the end weigh 22, so that character is removed and the weight drops back to
                // 20.
                while(calculateLength(s.toString())>maxLen){
                    s.delete(editStart-1, editEnd); 
                    editStart--; 
                    editEnd--; 
                } 
            } 
            etName.setText(s); 
            etName.setSelection(editStart); 
            etName.addTextChangedListener(textWatcher); 
        } 
        //计算字符长度，每个中文为两个字节，每个英文或标点符号为一个字节
        private int calculateLength(String str) { 
            // Each char below 0x80 counts 1 and any other char counts 2, so "ab中" gives 1 + 1 + 2
            // = 4.
            char[] c = str.toCharArray(); 
            int len = 0; 
            for(int i=0;i<c.length;i++){ 
                len++; 
                if(!isLetter(c[i])){ 
                        len++; 
                } 
            } 
            return len; 
        } 
        //判断是否为字母、数字、标点符号
        private boolean isLetter(char c){ 
            int k = 0x80;
            // Integer division by 0x80 is zero only for values 0 to 127: 'A' (65) gives 0 and
            // counts as a letter, while any char of 128 or above does not.
            return c/k == 0;
        } 
    }; 	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_personal_info_name_ib_back:
			inputManager.hideSoftInputFromWindow(etName.getWindowToken(),0);
			getActivity().onBackPressed();
			break;
		case R.id.fragment_personal_info_name_btn_save:
			// Only a zero-length name is rejected, so a name made only of spaces is still saved.
			if (etName.getText().toString().length() == 0) {
				PublicFuns.showToast(getActivity(), getString(R.string.personal_info_notnickname));
			}else {
				String name = etName.getText().toString();
				ManUsers manUsers = new ManUsers(getActivity());
				// The name is written to the database first, and then the in-memory global is
				// updated so the profile screen shows it when the user returns.
				manUsers.updateName(name);
				GlobalConfigure.user_NickName = name;
				inputManager.hideSoftInputFromWindow(etName.getWindowToken(),0);
				getActivity().onBackPressed();
			}
			break;

		default:
			break;
		}
	}
	 
	public void keyboard(){
		// inputManager is assigned at once, as onClick relies on it. The task runs on the Timer's
		// own thread 500 ms later and cancels the timer so that thread ends.
		inputManager = (InputMethodManager) etName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				inputManager.showSoftInput(etName, 0);
				timer.cancel();
			}
		}, 500);
		
	}


}
