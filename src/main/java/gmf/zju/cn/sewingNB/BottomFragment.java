/*
 * Bottom control bar of the main screen. The status icon and the five utility buttons only send
 * broadcasts with MainActivity's action strings, which MainActivity handles. The six function
 * toggles write their new state into MainActivity.MyMachine, then play a sound and ask the
 * listener to refresh. The needle button only calls MyMachine.Needle and plays its sound.
 * MainActivity pushes readings in through SetRPM and SetProd and re-syncs the toggles with
 * UpdateFragmentUI; these ignore calls made before onActivityCreated has found the views, except
 * error_gif, which is found already in onCreateView.
 */
package gmf.zju.cn.sewingNB;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * 底部面板：状态图标（点击查看故障/设置转速）、转速和件数显示、各功能开关、单针按钮，
 * 以及发送广播给MainActivity的设置、灯光、产量、参数、说明按钮。
 * 开关改动写入MainActivity.MyMachine，由MainActivity的定时器随状态帧发出。
 *
 * 音效对应（末位1为打开，2为关闭）：
 *   c11/c12 自动 Auto       开/关
 *   c21/c22 剪线 Trim       开/关
 *   c31/c32 停针位 StopPos  开/关
 *   c41/c42 慢启动 SoftStart 开/关
 *   c51/c52 中途抬压脚 FootUpInter 开/关
 *   c61/c62 剪线抬压脚 FootUpTrim  开/关
 *   c7      单针
 */
public class BottomFragment extends Fragment {
    private View view;
    /**
     * 状态图标，MainActivity通过setBackgroundResource设置为error/warning/i
     */
    public View error_gif;
    private TextView tv_RPM, tv_Prod;
    private ToggleButton btn_Auto, btn_Trim, btn_StopPos, btn_SoftStart, btn_FootUpInter, btn_FootUpTrim;
    private Button btn_Needle, btn_Cfg, btn_Light, btn_Produce, btn_Setting, btn_Flag;
    /**
     * Null until set; the toggles still change the machine then, but without sound or refresh.
     */
    private OnUpdateListener myOnUpdateListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        view = inflater.inflate(R.layout.bottom_fragment, container, false);
        // 在这里就取出状态图标，MainActivity收到数据后可以尽早使用
        error_gif = view.findViewById(R.id.error_gif);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Until these lookups run the fields are null, which SetRPM, SetProd and UpdateFragmentUI
        // check.
        tv_RPM = view.findViewById(R.id.tv_RPM);
        tv_Prod = view.findViewById(R.id.tv_Prod);
        btn_Auto = view.findViewById(R.id.btn_Auto);
        btn_Trim = view.findViewById(R.id.btn_Trim);
        btn_StopPos = view.findViewById(R.id.btn_StopPos);
        btn_SoftStart = view.findViewById(R.id.btn_SoftStart);
        btn_FootUpInter = view.findViewById(R.id.btn_FootUpInter);
        btn_FootUpTrim = view.findViewById(R.id.btn_FootUpTrim);
        btn_Needle = view.findViewById(R.id.btn_Needle);
        btn_Cfg = view.findViewById(R.id.btn_Cfg);
        btn_Light = view.findViewById(R.id.btn_Light);
        btn_Produce = view.findViewById(R.id.btn_Produce);
        btn_Setting = view.findViewById(R.id.btn_Setting);
        btn_Flag = view.findViewById(R.id.btn_Flag);

        //状态图标：故障时查看故障，正常时设置转速（由MainActivity判断）
        error_gif.setOnClickListener(v -> SendBroadcast(MainActivity.error_dialog));

        //功能开关
        btn_Auto.setOnClickListener(v -> {
            // A ToggleButton has already flipped when its click listener runs, so isChecked is the
            // new state.
            boolean on = btn_Auto.isChecked();
            MainActivity.MyMachine.SetAuto(on);
            Notify(on ? "c11" : "c12");
        });
        btn_Trim.setOnClickListener(v -> {
            boolean on = btn_Trim.isChecked();
            MainActivity.MyMachine.SetTrim(on);
            Notify(on ? "c21" : "c22");
        });
        btn_StopPos.setOnClickListener(v -> {
            boolean on = btn_StopPos.isChecked();
            MainActivity.MyMachine.SetStopPos(on);
            Notify(on ? "c31" : "c32");
        });
        btn_SoftStart.setOnClickListener(v -> {
            boolean on = btn_SoftStart.isChecked();
            MainActivity.MyMachine.SetSoftStart(on);
            Notify(on ? "c41" : "c42");
        });
        btn_FootUpInter.setOnClickListener(v -> {
            boolean on = btn_FootUpInter.isChecked();
            MainActivity.MyMachine.SetFootUpInter(on);
            Notify(on ? "c51" : "c52");
        });
        btn_FootUpTrim.setOnClickListener(v -> {
            boolean on = btn_FootUpTrim.isChecked();
            MainActivity.MyMachine.SetFootUpTrim(on);
            Notify(on ? "c61" : "c62");
        });

        //单针：只置标志，下一帧状态数据带出
        btn_Needle.setOnClickListener(v -> {
            MainActivity.MyMachine.Needle();
            // Only a sound: no toggle changed, so no refresh is asked for.
            if (myOnUpdateListener != null) {
                myOnUpdateListener.PlayAudio("c7", 10);
            }
        });

        //以下按钮只发广播，由MainActivity处理
        btn_Cfg.setOnClickListener(v -> SendBroadcast(MainActivity.Cfg_dialog));
        btn_Light.setOnClickListener(v -> SendBroadcast(MainActivity.Light_State));
        btn_Produce.setOnClickListener(v -> SendBroadcast(MainActivity.Produce_Setting));
        btn_Setting.setOnClickListener(v -> SendBroadcast(MainActivity.setting_action));
        btn_Flag.setOnClickListener(v -> SendBroadcast(MainActivity.State_flag));
    }

    /**
     * Sends an implicit broadcast carrying only the action; MainActivity's receiver decides what
     * happens, e.g. whether the status icon opens the fault view or the speed setting.
     */
    private void SendBroadcast(String action) {
        Intent intent = new Intent(action);
        getActivity().sendBroadcast(intent);
    }

    //播放音效并刷新界面
    private void Notify(String sound) {
        // Unlike the backtack panel there is no local refresh when no listener is set.
        if (myOnUpdateListener != null) {
            myOnUpdateListener.PlayAudio(sound, 10);
            myOnUpdateListener.OnUpdate();
        }
    }

    /**
     * Takes effect at once because the click lambdas read the field at click time.
     */
    public void SetOnUpdateListener(OnUpdateListener myOnUpdateListener) {
        this.myOnUpdateListener = myOnUpdateListener;
    }

    //显示转速
    public void SetRPM(String rpm) {
        // Before the views are found the text is dropped, not stored for later.
        if (tv_RPM != null)
            tv_RPM.setText(rpm);
    }

    //显示件数
    public void SetProd(String prod) {
        if (tv_Prod != null)
            tv_Prod.setText(prod);
    }

    /**
     * 按MyMachine当前的开关状态刷新各开关。
     */
    public void UpdateFragmentUI() {
        // btn_Auto stands for all six toggles, which are found together.
        if (btn_Auto == null)
            return;
        // setChecked does not fire the click listeners, so syncing here sends no sounds and writes
        // nothing back to the machine.
        btn_Auto.setChecked(MainActivity.MyMachine.GetAuto());
        btn_Trim.setChecked(MainActivity.MyMachine.GetTrim());
        btn_StopPos.setChecked(MainActivity.MyMachine.GetStopPos());
        btn_SoftStart.setChecked(MainActivity.MyMachine.GetSoftStart());
        btn_FootUpInter.setChecked(MainActivity.MyMachine.GetFootUpInter());
        btn_FootUpTrim.setChecked(MainActivity.MyMachine.GetFootUpTrim());
    }
}
