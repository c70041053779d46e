package com.gallador.rgb.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Limits an EditText to 20 bytes in the platform default charset. Multi-byte characters count more
 * than once each.
 */
public class MyEditTextChangeListener implements TextWatcher {

    EditText edit;

    public MyEditTextChangeListener(EditText  view) {

        edit = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int II, int II1, int II2) {//s:变化前的字符串 II:字符串变化的位置 II1：变化前的长度 II2：变化后的长度

        System.out.println("MyEditTextChangeListenerbeforeTextChanged---"+s.toString() );

    }

    @Override
    public void onTextChanged(CharSequence s, int II, int II1, int II2) {

        // When over 20 bytes, drops the last character and writes the text back. That setText
        // fires this watcher again, so trimming repeats until the text fits.
        if(s.toString().getBytes() != null)
            /* 判断输入框的内容是否大于20个字节 */
            if (s.toString().getBytes().length > 20) {
                String temp = s.toString().substring(0,(s.toString().length()-1));
                edit.setText("");
                edit.setText(temp);
            }

            System.out.println("MyEditTextChangeListeneronTextChanged---"+s.toString() + " II=" + II +"    II1=" +II1+ "  II2="+ II2  );


    }

    @Override
    public void afterTextChanged(Editable s) {

        System.out.println("MyEditTextChangeListenerafterTextChanged---");

    }

}
