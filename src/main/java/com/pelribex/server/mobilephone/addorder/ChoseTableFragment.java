/*
 * A no-title dialog that collects a table code and a person count and hands both to a
 * caller-supplied listener. The table field is filled only by picking from a table list screen
 * launched on tap, and the picked code arrives through onActivityResult. The commit button checks
 * that both fields are non-empty after trimming. It then hides the keyboard, calls the listener
 * and dismisses the dialog. The listener has to be set through the chained setter before the user
 * commits.
 */
package com.pelribex.server.mobilephone.addorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_Table_List_New;

/**
 * 选择台号和人数的对话框
 */
public class ChoseTableFragment extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private EditText tablePointInput;
    private EditText personCountInput;
    private Button commitButton;

    /**
     * Receives the table code and person count; when it is null, a valid commit neither calls back
     * nor dismisses.
     */
    private TableSelectedListener selectedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar and uses the light Holo dialog theme with a minimum width.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chose_table, null);

        // bindViews must run first, because openTableList attaches its click handler to the table
        // field that bindViews looks up.
        bindViews(rootView);
        openTableList();

        return rootView;
    }

    /**
     * 点击打开列表
     */
    private void openTableList() {
        tablePointInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from the fragment routes the result back to this fragment's
                // onActivityResult, and request code 0 is the one checked there.
                Intent intent = new Intent(getActivity(), Mob_Table_List_New.class);
                intent.putExtra("Type", "QUICKADD");
                startActivityForResult(intent, 0);
            }
        });
    }

    private void bindViews(View rootView) {
        tablePointInput = (EditText) rootView.findViewById(R.id.et_point);
        personCountInput = (EditText) rootView.findViewById(R.id.et_person);
        commitButton = (Button) rootView.findViewById(R.id.btn_commit);
        // The fragment itself handles the commit click, in onClick.
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                submitSelection();
                break;
        }
    }

    /**
     * 提交台号和人数
     */
    private void submitSelection() {
        // Trimming makes a whitespace-only entry count as empty, so it gets the prompt toast
        // instead of being submitted.
        String tableCode = tablePointInput.getText().toString().trim();
        if (TextUtils.isEmpty(tableCode)) {
            Toast.makeText(getActivity(), "点击选择台号", Toast.LENGTH_SHORT).show();
            return;
        }
        String personCount = personCountInput.getText().toString().trim();
        if (TextUtils.isEmpty(personCount)) {
            Toast.makeText(getActivity(), "请输入人数", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedListener != null) {
            // The keyboard is hidden before the dialog goes away, while the person field still has
            // a window token.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(personCountInput.getWindowToken(), 0); // 隐藏键盘
            // Both values are passed on as raw strings, and the person count is not parsed here.
            selectedListener.onTableSelected(tableCode, personCount);
            dismiss();
        }
    }


    /**
     * Returns this so the listener can be set in the same expression that builds the dialog.
     */
    public ChoseTableFragment setTableSelectedListener(TableSelectedListener tableSelectedListener) {
        selectedListener = tableSelectedListener;
        return this;
    }

    public interface TableSelectedListener {
        void onTableSelected(String tableCode, String personCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from the table list replaces the field text; a cancelled pick
        // keeps whatever was there.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                String tablecode = data.getStringExtra("TableCode");
                tablePointInput.setText(tablecode.toString());
            }
        }
    }
}
