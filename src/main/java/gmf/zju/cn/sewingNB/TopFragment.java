/*
 * Shows six toggle buttons, one for each running mode of the shared MainActivity.MyMachine. A
 * click sets that mode on the machine and, if a listener was registered with SetOnUpdateListener,
 * plays the mode's audio clip and then calls OnUpdate. UpdateFragmentUI reads the mode back,
 * checks the matching button and unchecks the other five. The button fields are assigned in
 * onActivityCreated, so UpdateFragmentUI needs that method to have run first.
 */
package gmf.zju.cn.sewingNB;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

public class TopFragment extends Fragment {
    private View view;
    /**
     * The field names do not follow the mode names: FixedMode1 is FixedStitchSewing, FixedMode2 is
     * FourSegSewing and FixedMode3 is SevenSegSewing.
     */
    private ToggleButton btn_FreeMode,btn_FixedMode1,btn_FixedMode2,btn_FixedMode3,btn_PMode,btn_ContinualMode;
    /**
     * Optional callback; while it is null, clicks still change the mode but play no audio and
     * trigger no UI update.
     */
    private OnUpdateListener myOnUpdateListener = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that onActivityCreated can find the buttons inside it.
        view = inflater.inflate(R.layout.top_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        btn_FreeMode = view.findViewById(R.id.btn_FreeMode);
        btn_FixedMode1 = view.findViewById(R.id.btn_FixedMode1);
        btn_FixedMode2 = view.findViewById(R.id.btn_FixedMode2);
        btn_FixedMode3 = view.findViewById(R.id.btn_FixedMode3);
        btn_PMode = view.findViewById(R.id.btn_PMode);
        btn_ContinualMode = view.findViewById(R.id.btn_ContinualMode);

        // Clip ids do not follow button order: free a1, fixed stitch a2, continual a3, P a4,
        // four-segment a5, seven-segment a6; each call passes 10 as the second argument.
        btn_FreeMode.setOnClickListener(view -> {
            MainActivity.MyMachine.SetMode(Machine.RunningModeEnum.FreeSewing);
            // A ToggleButton flips only its own checked state on click; clearing the other buttons
            // is left to UpdateFragmentUI.
            if (myOnUpdateListener != null)
            {
                myOnUpdateListener.PlayAudio("a1", 10);
                myOnUpdateListener.OnUpdate();
            }
        });
        btn_FixedMode1.setOnClickListener(view -> {
            MainActivity.MyMachine.SetMode(Machine.RunningModeEnum.FixedStitchSewing);
            if (myOnUpdateListener != null)
            {
                myOnUpdateListener.PlayAudio("a2", 10);
                myOnUpdateListener.OnUpdate();
            }
        });

        btn_FixedMode2.setOnClickListener(view -> {
            MainActivity.MyMachine.SetMode(Machine.RunningModeEnum.FourSegSewing);
            if (myOnUpdateListener != null)
            {
                myOnUpdateListener.PlayAudio("a5", 10);
                myOnUpdateListener.OnUpdate();
            }
        });

        btn_FixedMode3.setOnClickListener(view -> {
            MainActivity.MyMachine.SetMode(Machine.RunningModeEnum.SevenSegSewing);
            if (myOnUpdateListener != null)
            {
                myOnUpdateListener.PlayAudio("a6", 10);
                myOnUpdateListener.OnUpdate();
            }
        });

        btn_PMode.setOnClickListener(view -> {
            MainActivity.MyMachine.SetMode(Machine.RunningModeEnum.PSewing);
            if (myOnUpdateListener != null)
            {
                myOnUpdateListener.PlayAudio("a4", 10);
                myOnUpdateListener.OnUpdate();
            }
        });

        btn_ContinualMode.setOnClickListener(view -> {
            MainActivity.MyMachine.SetMode(Machine.RunningModeEnum.ContinualSewing);
            if (myOnUpdateListener != null)
            {
                myOnUpdateListener.PlayAudio("a3", 10);
                myOnUpdateListener.OnUpdate();
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns off the audio and update callbacks for
     * later clicks.
     */
    public void SetOnUpdateListener(OnUpdateListener myOnUpdateListener)
    {
        this.myOnUpdateListener = myOnUpdateListener;
    }

    /**
     * Makes the buttons mirror the machine's current mode, which also undoes a toggle a click left
     * in the wrong state, such as a second tap that unchecked the active mode.
     */
    public void UpdateFragmentUI()
    {
        // A mode outside these six cases leaves every button unchanged.
        switch (MainActivity.MyMachine.GetMode()) {
            case FreeSewing:
                btn_FreeMode.setChecked(true);
                btn_FixedMode1.setChecked(false);
                btn_FixedMode2.setChecked(false);
                btn_FixedMode3.setChecked(false);
                btn_PMode.setChecked(false);
                btn_ContinualMode.setChecked(false);
                break;
            case FixedStitchSewing:
                btn_FreeMode.setChecked(false);
                btn_FixedMode1.setChecked(true);
                btn_FixedMode2.setChecked(false);
                btn_FixedMode3.setChecked(false);
                btn_PMode.setChecked(false);
                btn_ContinualMode.setChecked(false);
                break;
            case FourSegSewing:
                btn_FreeMode.setChecked(false);
                btn_FixedMode1.setChecked(false);
                btn_FixedMode2.setChecked(true);
                btn_FixedMode3.setChecked(false);
                btn_PMode.setChecked(false);
                btn_ContinualMode.setChecked(false);
                break;
            case SevenSegSewing:
                btn_FreeMode.setChecked(false);
                btn_FixedMode1.setChecked(false);
                btn_FixedMode2.setChecked(false);
                btn_FixedMode3.setChecked(true);
                btn_PMode.setChecked(false);
                btn_ContinualMode.setChecked(false);
                break;
            case PSewing:
                btn_FreeMode.setChecked(false);
                btn_FixedMode1.setChecked(false);
                btn_FixedMode2.setChecked(false);
                btn_FixedMode3.setChecked(false);
                btn_PMode.setChecked(true);
                btn_ContinualMode.setChecked(false);
                break;
            case ContinualSewing:
                btn_FreeMode.setChecked(false);
                btn_FixedMode1.setChecked(false);
                btn_FixedMode2.setChecked(false);
                btn_FixedMode3.setChecked(false);
                btn_PMode.setChecked(false);
                btn_ContinualMode.setChecked(true);
                break;
        }
    }
}
