/*
 * Shows the four pattern parameters E, F, G and H for the sewing machine's current mode, which is
 * held in MainActivity.MyMachine. Edits flow from each ButtonNumber's number callback into the
 * setter of the matching mode object, picked by the mode at the moment of the edit.
 * UpdateFragmentUI goes the other way: it reads the current mode's values back into the buttons
 * and shows or hides F to H. SetOnUpdateListener has to run before onActivityCreated, because that
 * is when the listener is handed to the four buttons.
 */
package gmf.zju.cn.sewingNB;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class PatternFragment extends Fragment {
    /**
     * Kept from onCreateView so that onActivityCreated can look up the child views inside it.
     */
    private View view;
    private TextView tv_E, tv_F, tv_G, tv_H;
    private ToggleButton pattern;
    private LinearLayout Fixed_pattern;
    private ButtonNumber bnum_E, bnum_F, bnum_G, bnum_H;

    /**
     * Stays null until SetOnUpdateListener is called. It is handed to each button only in
     * onActivityCreated, so a listener set after that point is not passed on.
     */
    private OnUpdateListener myOnUpdateListener=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.pattern_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //定义按钮组件
        bnum_E = view.findViewById(R.id.bnum_E);
        bnum_F = view.findViewById(R.id.bnum_F);
        bnum_G = view.findViewById(R.id.bnum_G);
        bnum_H = view.findViewById(R.id.bnum_H);
        tv_E = view.findViewById(R.id.tv_E);
        tv_F = view.findViewById(R.id.tv_F);
        tv_G = view.findViewById(R.id.tv_G);
        tv_H = view.findViewById(R.id.tv_H);
        Fixed_pattern = view.findViewById(R.id.Fixed_pattern);
        pattern = view.findViewById(R.id.pattern);

        //返回按钮状态
        bnum_E.SetOnNumberUpdateListener(new ButtonNumber.NumberUpdateListener() {
            @Override
            public void onNumberUpdate(int ModeNowNum) {
                // The mode is read on every edit, not when the listener is registered, so one
                // button writes to whichever mode object is active at the time. For any mode other
                // than the three listed, the new value is not stored.
                switch (MainActivity.MyMachine.GetMode()) {
                    case FixedStitchSewing:
                        MainActivity.MyMachine.fixedStitchMode.SetE(ModeNowNum);
                        break;
                    case FourSegSewing:
                        MainActivity.MyMachine.fourSegSewing.SetE(ModeNowNum);
                        break;
                    case SevenSegSewing:
                        MainActivity.MyMachine.sevenSegSewing.SetE(ModeNowNum);
                        break;
                    default:
                        break;
                }
            }
        });
        // Each button gets the same fragment-level listener, so every button reports its updates
        // to one receiver.
        bnum_E.SetOnUpdateListener(myOnUpdateListener);
        bnum_F.SetOnNumberUpdateListener(new ButtonNumber.NumberUpdateListener() {
            @Override
            public void onNumberUpdate(int ModeNowNum) {
                // F has no FixedStitchSewing case, which matches UpdateFragmentUI hiding F in that
                // mode. An F change made while in fixed-stitch mode is therefore dropped.
                switch (MainActivity.MyMachine.GetMode()) {
                    case FourSegSewing:
                        MainActivity.MyMachine.fourSegSewing.SetF(ModeNowNum);
                        break;
                    case SevenSegSewing:
                        MainActivity.MyMachine.sevenSegSewing.SetF(ModeNowNum);
                        break;
                    default:
                        break;
                }
            }
        });
        bnum_F.SetOnUpdateListener(myOnUpdateListener);
        bnum_G.SetOnNumberUpdateListener(new ButtonNumber.NumberUpdateListener() {
            @Override
            public void onNumberUpdate(int ModeNowNum) {
                // Same mode dispatch as F. The value lands in the four-segment or seven-segment
                // settings, depending on the mode at the time of the edit.
                switch (MainActivity.MyMachine.GetMode()) {
                    case FourSegSewing:
                        MainActivity.MyMachine.fourSegSewing.SetG(ModeNowNum);
                        break;
                    case SevenSegSewing:
                        MainActivity.MyMachine.sevenSegSewing.SetG(ModeNowNum);
                        break;
                    default:
                        break;
                }
            }
        });
        bnum_G.SetOnUpdateListener(myOnUpdateListener);
        bnum_H.SetOnNumberUpdateListener(new ButtonNumber.NumberUpdateListener() {
            @Override
            public void onNumberUpdate(int ModeNowNum) {
                // Same dispatch again for H. Only the segmented modes store it.
                switch (MainActivity.MyMachine.GetMode()) {
                    case FourSegSewing:
                        MainActivity.MyMachine.fourSegSewing.SetH(ModeNowNum);
                        break;
                    case SevenSegSewing:
                        MainActivity.MyMachine.sevenSegSewing.SetH(ModeNowNum);
                        break;
                    default:
                        break;
                }
            }
        });
        bnum_H.SetOnUpdateListener(myOnUpdateListener);
    }

    /**
     * Call this before the fragment reaches onActivityCreated, otherwise the buttons keep the old,
     * possibly null, listener.
     */
    public void SetOnUpdateListener(OnUpdateListener myOnUpdateListener){
        this.myOnUpdateListener=myOnUpdateListener;
    }

    /**
     * Needs onActivityCreated to have run first, because the view fields are null until then. For
     * a mode outside the three cases, visibility and values stay as they were last set.
     */
    public void UpdateFragmentUI(){
        switch (MainActivity.MyMachine.GetMode()) {
            case FixedStitchSewing: {
                tv_F.setVisibility(View.INVISIBLE);
                tv_G.setVisibility(View.INVISIBLE);
                tv_H.setVisibility(View.INVISIBLE);
                Fixed_pattern.setVisibility(View.INVISIBLE);
                // The toggle's background image is what shows the user which mode is active.
                pattern.setBackgroundResource(R.drawable.modefixed_g);
                bnum_F.Hide();
                bnum_G.Hide();
                bnum_H.Hide();
                // Only E is loaded in fixed-stitch mode. The hidden F to H buttons keep whatever
                // numbers they last showed.
                bnum_E.SetNum(MainActivity.MyMachine.fixedStitchMode.GetE());
                break;
            }
            case FourSegSewing: {
                tv_F.setVisibility(View.VISIBLE);
                tv_G.setVisibility(View.VISIBLE);
                tv_H.setVisibility(View.VISIBLE);
                Fixed_pattern.setVisibility(View.VISIBLE);
                pattern.setBackgroundResource(R.drawable.modefour_g);
                bnum_F.Show();
                bnum_G.Show();
                bnum_H.Show();
                // All four values come from the same mode object, so switching between the
                // four-segment and seven-segment modes shows each mode's own stored set.
                bnum_E.SetNum(MainActivity.MyMachine.fourSegSewing.GetE());
                bnum_F.SetNum(MainActivity.MyMachine.fourSegSewing.GetF());
                bnum_G.SetNum(MainActivity.MyMachine.fourSegSewing.GetG());
                bnum_H.SetNum(MainActivity.MyMachine.fourSegSewing.GetH());
                break;
            }
            case SevenSegSewing: {
                tv_F.setVisibility(View.VISIBLE);
                tv_G.setVisibility(View.VISIBLE);
                tv_H.setVisibility(View.VISIBLE);
                Fixed_pattern.setVisibility(View.VISIBLE);
                pattern.setBackgroundResource(R.drawable.modeseven_g);
                bnum_F.Show();
                bnum_G.Show();
                bnum_H.Show();
                bnum_E.SetNum(MainActivity.MyMachine.sevenSegSewing.GetE());
                bnum_F.SetNum(MainActivity.MyMachine.sevenSegSewing.GetF());
                bnum_G.SetNum(MainActivity.MyMachine.sevenSegSewing.GetG());
                bnum_H.SetNum(MainActivity.MyMachine.sevenSegSewing.GetH());
                break;
            }
            default:
                break;
        }
    }
}
