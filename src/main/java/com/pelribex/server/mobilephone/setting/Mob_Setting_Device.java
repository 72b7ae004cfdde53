/*
 * Runs the device setup screen, which lists device types from DeviceTypes as a radio list. A tap
 * stores the chosen code in settings at once. Choosing type 4 opens a panel for its merchant
 * number. That row also has a code link which opens a second panel for changing the stored
 * password. Each panel closes either through its confirm button, which saves, or by tapping the
 * panel itself, which does not. The status service is started again on create, restart and stop.
 */
package com.pelribex.server.mobilephone.setting;

import com.pelribex.TCSLApplication;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelribex.DeviceTypes;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备设置页面
 * 
 */
public class Mob_Setting_Device extends TCSLFragmentActivity {
	/**
	 * This array runs parallel to deviceCodes, where index i names code i. It must have at least
	 * as many entries as CODES, or building the list throws ArrayIndexOutOfBoundsException.
	 */
	private String[] deviceNames = DeviceTypes.NAMES;
    private int[] deviceCodes = DeviceTypes.CODES;
    DeviceAdapter adapter = null;
    ListView listView = null;
    /**
     * Row position equals array index, which lets the click listener use position directly in
     * deviceCodes and deviceNames.
     */
    List<DeviceItem> deviceItems;
    EditText heziNumEdit;
    EditText oldCodeEdit;
    EditText newCodeEdit;
    EditText againCodeEdit;
    Button confirmButton;
    Button confirmCodeButton;
    RelativeLayout heziNumLayout;
    RelativeLayout heziCodeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_setting);
        // Must run before listView and the panel views are used below.
        initViews();
        deviceItems = new ArrayList<DeviceItem>();
        for (int i = 0; i < deviceCodes.length; i++) {
            DeviceItem deviceItem = new DeviceItem();
            deviceItem.setType(deviceCodes[i]);
            deviceItem.setName(deviceNames[i]);
            // Only rows whose code equals the stored equipment start selected. If no code matches,
            // no row is selected; duplicate codes would select several.
            if (deviceCodes[i] == settings.getEquipment()) {
                deviceItem.setSelected(true);
            } else {
                deviceItem.setSelected(false);
            }
            deviceItems.add(deviceItem);
        }
        adapter = new DeviceAdapter(this, deviceItems);
        listView.setAdapter(adapter);
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every row before selecting one keeps at most one row selected.
                for (int i = 0; i < deviceItems.size(); i++) {
                    deviceItems.get(i).setSelected(false);
                }
                // Persisted on the tap itself, with no confirmation step.
                settings.setEquipment(deviceCodes[position]);
                deviceItems.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
                Toast.makeText(Mob_Setting_Device.this, deviceNames[position], Toast.LENGTH_LONG).show();
                // type 4 is the box device
                if (deviceItems.get(position).getType() == 4) {
                    heziNumLayout.setVisibility(View.VISIBLE);
                    // Pre-fills the stored merchant number so it can be edited.
                    heziNumEdit.setText(settings.getHeziMerchantNum());
                } else {
                    heziNumLayout.setVisibility(View.GONE);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is dismissed using the window token of the merchant-number field.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(heziNumEdit.getApplicationWindowToken(), 0);
                }
                // Saved exactly as typed, so an empty string is stored too.
                settings.setHeziMerchantNum(heziNumEdit.getText().toString());
                heziNumLayout.setVisibility(View.GONE);
            }
        });
        heziNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heziNumLayout.setVisibility(View.GONE);
            }
        });
        heziCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heziCodeLayout.setVisibility(View.GONE);
            }
        });
        confirmCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //保存信息
                if (validatePasswordForm()) {
                    // Reached only when all five checks in validatePasswordForm pass.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(oldCodeEdit.getApplicationWindowToken(), 0);
                        imm.hideSoftInputFromWindow(newCodeEdit.getApplicationWindowToken(), 0);
                        imm.hideSoftInputFromWindow(againCodeEdit.getApplicationWindowToken(), 0);
                    }
                    // The new value replaces the stored one that validatePasswordForm compared the
                    // old entry against.
                    settings.setHeziPermission(newCodeEdit.getText().toString());
                    Toast.makeText(Mob_Setting_Device.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    heziCodeLayout.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * 初始化类成员
     */
    public void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        heziNumEdit = (EditText) findViewById(R.id.et_hezi_num);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        heziNumLayout = (RelativeLayout) findViewById(R.id.rl_shanghuhao);
        heziCodeLayout = (RelativeLayout) findViewById(R.id.rl_hezi_code);
        oldCodeEdit = (EditText) findViewById(R.id.et_old_code);
        newCodeEdit = (EditText) findViewById(R.id.et_new_code);
        againCodeEdit = (EditText) findViewById(R.id.et_again_code);
        confirmCodeButton = (Button) findViewById(R.id.bt_confirm_code);

    }

    @Override
    protected void onRestart() {
        // Runs before super.onRestart.
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop.
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
        super.onStop();
    }

    /**
     * 按键监听
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // On key-down of Back the screen finishes with the slide animation, and the event still
        // reaches super.
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 点击返回按钮
     */
    public void backIv(View v) {

        // Same close as the Back key. The public (View) signature fits a layout onClick handler.
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 验证密码输入是否合法
     */
    private boolean validatePasswordForm() {
        // Checks run in order and only the first failure shows a toast. For example, with the
        // correct old password, new "12" and confirmation "13", the first four checks pass and the
        // mismatch toast shows, so this returns false. Comparisons are exact, with no trimming.
        boolean isValidate = false;
        // 验证旧密码
        if (oldCodeEdit.getText().toString().equals("")) {
            Toast.makeText(this, "原密码输入不能为空", Toast.LENGTH_SHORT).show();
        } else if (newCodeEdit.getText().toString().equals("")) {
            Toast.makeText(this, "新密码输入不能为空", Toast.LENGTH_SHORT).show();
        } else if (againCodeEdit.getText().toString().equals("")) {
            Toast.makeText(this, "确认新密码输入不能为空", Toast.LENGTH_SHORT).show();
        } else if (!oldCodeEdit.getText().toString().equals(settings.getHeziPermission())) {
            Toast.makeText(this, "原密码输入错误", Toast.LENGTH_SHORT).show();
        } else if (!newCodeEdit.getText().toString().equals(againCodeEdit.getText().toString())) {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
        } else {
            isValidate = true;
        }
        return isValidate;
    }

    /**
     * The adapter reads selected directly, since this class has no getter for it.
     */
    class DeviceItem {
        int type;
        String name;
        boolean selected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Holds the activity's own list rather than a copy. Selection changes made in the click
     * listener appear once notifyDataSetChanged is called.
     */
    class DeviceAdapter extends BaseAdapter {
        Context context;
        List<DeviceItem> items;

        public DeviceAdapter(Context c, List<DeviceItem> items) {
            this.context = c;
            this.items = items;
        }

        class DeviceViewHolder {
            ImageView icon;
            TextView nameText;
            RelativeLayout itemLayout;
            RelativeLayout dividerLine;
            TextView codeText;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getDeviceAt(position);
        }

        public DeviceItem getDeviceAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view, and otherwise reuses the holder
            // stored in the view's tag.
            DeviceViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.phone_device_item, parent, false);
                holder = new DeviceViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv);
                holder.nameText = (TextView) convertView.findViewById(R.id.device_name);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.device_rl);
                holder.dividerLine = (RelativeLayout) convertView.findViewById(R.id.line);
                holder.codeText = (TextView) convertView.findViewById(R.id.bt_hezi_code);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }
            if (items.get(position).selected) {
                holder.icon.setImageResource(R.drawable.radio_on);
            } else {
                holder.icon.setImageResource(R.drawable.radio_off);
            }
            holder.nameText.setText(items.get(position).getName());
            // Only the last row hides its divider.
            if (position == items.size() - 1) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }
            // Only type 4 rows show the code link.
            if (items.get(position).getType() == 4) {
                holder.codeText.setVisibility(View.VISIBLE);
            } else {
                holder.codeText.setVisibility(View.GONE);
            }
            // A new listener is attached on every bind, and every one opens the same password
            // panel whatever the row.
            holder.codeText.setOnClickListener(new HeziCodeClickListener());
            return convertView;
        }
    }

    /**
     * Opens the password-change panel through the outer activity's heziCodeLayout.
     */
    class HeziCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            heziCodeLayout.setVisibility(View.VISIBLE);
        }
    }
}
