/*
 * A fragment showing a single Bluetooth button. Clicking it broadcasts the "sewingBLE.bt_search"
 * action through the host activity, so a receiver registered for that exact string must do the
 * search. UpdateFragmentUI sets the button text from the connection state held in
 * MainActivity.MyMachine; it uses btn, which is only assigned in onActivityCreated, so it must not
 * be called before then.
 */
package gmf.zju.cn.sewingNB;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class BTFragment extends Fragment {
    private OnUpdateListener myOnUpdateListener = null;
    private Button btn;
    private TextView tv;
    private View view;
    private boolean logEnabled = true;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    public BTFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.bt_fragment, container, false);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btn = view.findViewById(R.id.button_Bluetooth);
        // The view is looked up here rather than in onCreateView, relying on the view field saved
        // there.
        btn.setOnClickListener(v -> {
            Intent intent = new Intent("sewingBLE.bt_search");
            BTFragment.this.getActivity().sendBroadcast(intent);
        });
    }

    public void SetOnUpdateListener(OnUpdateListener listener) {
        myOnUpdateListener = listener;
    }

    /**
     * Any state other than the three shown leaves the button text unchanged.
     */
    public void UpdateFragmentUI() {
        switch (MainActivity.MyMachine.ConnectState) {
            case BT_DISCONNECTED:
                if (logEnabled)
                    Log.i("BluetoothConnectService", "BT_DISCONNECTED");
                btn.setText(R.string.BT_disconnected);
                break;
            case BT_CONNECTING:
                if (logEnabled)
                    Log.i("BluetoothConnectService", "BT_CONNECTING");
                btn.setText(R.string.BT_Connecting);
                break;
            case BT_CONNECTED:
                if (logEnabled)
                    Log.i("BluetoothConnectService", "BT_CONNECTED");
                btn.setText(R.string.BT_Connected);
                break;
            default:
                break;
        }
    }
}
