/*
 * Shows the four backtack toggles and the A~D stitch counts of the current sewing mode, and writes
 * each change straight into MainActivity.MyMachine.backtackMode. Toggle clicks go through
 * SetBacktack, which updates the mode and clears the partner toggle at the same end, then Notify
 * plays a sound and refreshes. The number widgets write through their own callbacks and get the
 * sound listener through SetButtonListener. That hand-over runs both when the views are found and
 * when SetOnUpdateListener is called, so the order of the two does not matter. UpdateFragmentUI
 * copies the mode's state back into the widgets.
 */
package gmf.zju.cn.sewingNB;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

/**
 * 倒缝设置面板：起缝倒缝一次/两次、止缝倒缝一次/两次四个开关，以及A~D针数。
 * 所有改动都写入MainActivity.MyMachine.backtackMode（当前模式的对象），由MainActivity的定时器随状态帧发出。
 * 同一端的"一次"和"两次"互斥：打开其中一个时关闭另一个（Machine组帧时"一次"优先）。
 *
 * 音效对应（末位1为打开，2为关闭）：
 *   b11/b12 起缝倒缝一次 开/关
 *   b21/b22 起缝倒缝两次 开/关
 *   b31/b32 止缝倒缝一次 开/关
 *   b41/b42 止缝倒缝两次 开/关
 *   A~D的加减音效d1/d2由ButtonNumber自己播放。
 */
public class BacktackFragment extends Fragment {
    /**
     * Kept from onCreateView so that onActivityCreated can look up the child views.
     */
    private View view;
    private ToggleButton btn_StartBacktackOnce, btn_StartBacktackTwice, btn_EndBacktackOnce, btn_EndBacktackTwice;
    // 数字控件 方便通过SetNum接口设置显示数值
    private ButtonNumber bnum_A, bnum_B, bnum_C, bnum_D;
    /**
     * Null until the activity sets it; Notify then falls back to a local refresh and plays no
     * sound.
     */
    private OnUpdateListener myOnUpdateListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        view = inflater.inflate(R.layout.backtack_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Until these lookups run the widget fields are null, which SetButtonListener and
        // UpdateFragmentUI check before touching them.
        btn_StartBacktackOnce = view.findViewById(R.id.btn_StartBacktackOnce);
        btn_StartBacktackTwice = view.findViewById(R.id.btn_StartBacktackTwice);
        btn_EndBacktackOnce = view.findViewById(R.id.btn_EndBacktackOnce);
        btn_EndBacktackTwice = view.findViewById(R.id.btn_EndBacktackTwice);
        bnum_A = view.findViewById(R.id.bnum_A);
        bnum_B = view.findViewById(R.id.bnum_B);
        bnum_C = view.findViewById(R.id.bnum_C);
        bnum_D = view.findViewById(R.id.bnum_D);

        //倒缝开关
        btn_StartBacktackOnce.setOnClickListener(v -> SetBacktack(0, btn_StartBacktackOnce.isChecked(), "b11", "b12"));
        btn_StartBacktackTwice.setOnClickListener(v -> SetBacktack(1, btn_StartBacktackTwice.isChecked(), "b21", "b22"));
        btn_EndBacktackOnce.setOnClickListener(v -> SetBacktack(2, btn_EndBacktackOnce.isChecked(), "b31", "b32"));
        btn_EndBacktackTwice.setOnClickListener(v -> SetBacktack(3, btn_EndBacktackTwice.isChecked(), "b41", "b42"));

        // 每次变化时重新读取backtackMode，切换模式后同一个回调仍然写入当前模式
        bnum_A.SetOnNumberUpdateListener(x -> MainActivity.MyMachine.backtackMode.SetA(x));
        bnum_B.SetOnNumberUpdateListener(x -> MainActivity.MyMachine.backtackMode.SetB(x));
        bnum_C.SetOnNumberUpdateListener(x -> MainActivity.MyMachine.backtackMode.SetC(x));
        bnum_D.SetOnNumberUpdateListener(x -> MainActivity.MyMachine.backtackMode.SetD(x));
        // Passes on a listener that may already have been set before the views existed.
        SetButtonListener();
    }

    /**
     * 设置倒缝开关：0起缝一次，1起缝两次，2止缝一次，3止缝两次；打开时关闭同一端的另一个。
     * 本面板只在有倒缝设置的模式下显示，backtackMode此时不为null。
     */
    private void SetBacktack(int which, boolean on, String soundOn, String soundOff) {
        // Read again on each click so the write goes to whichever mode is current, not one
        // captured when the listener was made.
        BacktackMode mode = MainActivity.MyMachine.backtackMode;
        switch (which) {
            case 0:
                mode.SetStartBacktackOnce(on);
                // Only switching one on clears its partner; switching it off leaves the partner as
                // it is. E.g. Twice is on and Once is clicked: Once becomes true, Twice false, and
                // the refresh then unchecks the Twice button.
                if (on) mode.SetStartBacktackTwice(false);
                break;
            case 1:
                mode.SetStartBacktackTwice(on);
                if (on) mode.SetStartBacktackOnce(false);
                break;
            case 2:
                mode.SetEndBacktackOnce(on);
                if (on) mode.SetEndBacktackTwice(false);
                break;
            case 3:
                mode.SetEndBacktackTwice(on);
                if (on) mode.SetEndBacktackOnce(false);
                break;
        }
        // The sound follows the new state, e.g. which 0 switched off plays "b12".
        Notify(on ? soundOn : soundOff);
    }

    //播放音效并刷新界面（同一端的另一个开关需要跟着关闭）
    private void Notify(String sound) {
        // The refresh is needed because the partner toggle may have been cleared in the mode but
        // is still shown checked.
        if (myOnUpdateListener != null) {
            myOnUpdateListener.PlayAudio(sound, 10);
            myOnUpdateListener.OnUpdate();
        } else {
            UpdateFragmentUI();
        }
    }

    //把播放音效的回调交给A~D按钮
    private void SetButtonListener() {
        // bnum_A stands for all four widgets, which are found together; null means
        // onActivityCreated has not run yet and will pass the listener on itself.
        if (bnum_A == null)
            return;
        bnum_A.SetOnUpdateListener(myOnUpdateListener);
        bnum_B.SetOnUpdateListener(myOnUpdateListener);
        bnum_C.SetOnUpdateListener(myOnUpdateListener);
        bnum_D.SetOnUpdateListener(myOnUpdateListener);
    }

    public void SetOnUpdateListener(OnUpdateListener myOnUpdateListener) {
        this.myOnUpdateListener = myOnUpdateListener;
        // 界面已建立时立即交给按钮，之后设置的回调也能生效
        SetButtonListener();
    }

    /**
     * 显示当前模式的倒缝开关和A~D针数。连续回缝模式下backtackMode为null（此时本面板被隐藏），不做任何改动。
     */
    public void UpdateFragmentUI() {
        BacktackMode mode = MainActivity.MyMachine.backtackMode;
        // A null button means the views are not looked up yet, so there is nothing to update.
        if (mode == null || btn_StartBacktackOnce == null)
            return;
        btn_StartBacktackOnce.setChecked(mode.GetStartBacktackOnce());
        btn_StartBacktackTwice.setChecked(mode.GetStartBacktackTwice());
        btn_EndBacktackOnce.setChecked(mode.GetEndBacktackOnce());
        btn_EndBacktackTwice.setChecked(mode.GetEndBacktackTwice());
        bnum_A.SetNum(mode.GetA());
        bnum_B.SetNum(mode.GetB());
        bnum_C.SetNum(mode.GetC());
        bnum_D.SetNum(mode.GetD());
    }
}
