/*
 * Shows production figures: total count, current pattern number, money and pin count. The text
 * views sit in static fields so the static setters can be called without holding the fragment.
 * Because of that, the setters work only after onActivityCreated has run, and they write to the
 * views of the most recently created instance.
 */
package gmf.zju.cn.sewingNB;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;

public class ProductFragment extends Fragment {
    /**
     * Static, so every instance shares these fields and each onActivityCreated overwrites them.
     */
    private static TextView prod_Num, prod_Cut, prod_Pin, prod_Money, Number;
    private View view;
    private ScrollView ChildScrollView_2;
    private OnUpdateListener myOnUpdateListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.product_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //定义按钮组件
        prod_Num = view.findViewById(R.id.prod_Num);
        prod_Cut = view.findViewById(R.id.prod_Cut);
        prod_Pin = view.findViewById(R.id.prod_Pin);
        prod_Money = view.findViewById(R.id.prod_Money);
        Number = view.findViewById(R.id.Number);

        //内部滚动视图触摸时不让父容器拦截事件
        ChildScrollView_2 = view.findViewById(R.id.ChildScrollView_2);
        ChildScrollView_2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent container from taking over the touch, so the inner ScrollView
                // scrolls. Returning false lets the ScrollView still handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }

    /**
     * 设置总数
     *
     * @param Num
     */
    public static void setNum(String Num) {
        prod_Num.setText(Num);
    }

    /**
     * 设置当前花型数
     *
     * @param number
     */
    public static void setNumber(String number) {
        Number.setText(number);
    }

    /**
     * 设置金额
     *
     * @param Money
     */
    public static void setMoney(double Money) {
        // new BigDecimal(double) takes the exact binary value and setScale rounds it half-up to
        // two places. 2 shows as "2.00", and 1.005, stored as slightly below 1.005, shows as
        // "1.00".
        BigDecimal bigDecimal = new BigDecimal(Money).divide(new BigDecimal(1)).setScale(2, BigDecimal.ROUND_HALF_UP);
        prod_Money.setText(String.valueOf(bigDecimal));
    }

    /**
     * 设置产量
     *
     * @param Pin
     */
    public static void setPin(int Pin) {
        prod_Pin.setText(String.valueOf(Pin));
    }

    public void SetOnUpdateListener(OnUpdateListener myOnUpdateListener) {
        this.myOnUpdateListener = myOnUpdateListener;
    }
}
