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

        // When over 20 bytes, drops the newest input, last character first, until the text fits,
        // writes the text back and keeps the caret where the input ended. II is where the input
        // starts and II2 its length.
        if(s.toString().getBytes() != null)
            /* 判断输入框的内容是否大于20个字节 */
            if (s.toString().getBytes().length > 20) {
                String temp = s.toString();
                int end = II + II2;
                while (temp.getBytes().length > 20 && end > II) {
                    temp = temp.substring(0, end - 1) + temp.substring(end);
                    end--;
                }
                edit.setText("");
                edit.setText(temp);
                edit.setSelection(Math.min(end, edit.length()));
            }

            System.out.println("MyEditTextChangeListeneronTextChanged---"+s.toString() + " II=" + II +"    II1=" +II1+ "  II2="+ II2  );


    }

    @Override
    public void afterTextChanged(Editable s) {

        System.out.println("MyEditTextChangeListenerafterTextChanged---");

    }

}
