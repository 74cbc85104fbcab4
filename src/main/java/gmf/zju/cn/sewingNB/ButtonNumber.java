/*
 * Joins a minus button, a plus button and a number box from the button_number layout into one
 * counter control. A click reads the box into n, steps n within 0..MaxNum, plays a sound through
 * OnUpdateListener and writes n back. The text watcher is attached only by SetNum or
 * StartListener. Once attached, it re-parses every edit, trims input above MaxNum and reports n to
 * NumberUpdateListener.
 */
package gmf.zju.cn.sewingNB;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 *自定义num按键视图，组合了2个Button和1个EditText，设置了一个接口实现在onclick事件发生时播放声音。
 */
public class ButtonNumber extends LinearLayout implements View.OnClickListener, TextWatcher{

    private Button btn_decrease;
    private Button btn_increase;
    private EditText edt_number;
    /**
     * Read once from the MaxNum XML attribute. Both the plus button and typed input are held at or
     * below it.
     */
    private int MaxNum;
    /**
     * onClick and afterTextChanged overwrite this from the box text, so it follows the box rather
     * than leading it.
     */
    private int n = 0;
    /**
     * 点击加减按钮时用于播放音效的回调接口
     */
    private OnUpdateListener myOnUpdateListener = null;
    /**
     * 数字变化时的回调接口
     */
    NumberUpdateListener myNumberUpdate = null;

    /**
     * 禁用加减按钮和输入框，并更换为不可用的背景资源
     */
    public void None()
    {
        btn_decrease.setBackgroundResource(R.drawable.minus_none);
        btn_increase.setBackgroundResource(R.drawable.plus_none);

        btn_decrease.setEnabled(false);
        btn_increase.setEnabled(false);

        edt_number.setFocusable(false);
        edt_number.setEnabled(false);
        // With no key listener the box takes no keyboard input even if it is focused again.
        edt_number.setKeyListener(null);
    }

    /**
     * 设置对象接口
     * @param handler 播放音效的回调接口
     */
    public void SetOnUpdateListener(OnUpdateListener handler)
    {
        myOnUpdateListener = handler;
    }

    /**
     * 获取当前数值
     * @return 当前数值
     */
    public int GetNum()
    {
        return n;
    }

    /**
     * 设置当前数字的函数，设置期间不触发数字变化回调
     * @param in 新的数值
     */
    public void SetNum(int in)
    {
        // Removing the watcher first keeps setText from running afterTextChanged, so programmatic
        // values are not reported. Adding it afterwards also starts listening if nothing had yet.
        // in is not checked against 0 or MaxNum.
        edt_number.removeTextChangedListener(this);
        n = in;
        edt_number.setText(String.valueOf(n));
        edt_number.addTextChangedListener(this);
    }

    /**
     * 显示组合键
     */
    public void Show()
    {
        btn_decrease.setVisibility(View.VISIBLE);
        btn_increase.setVisibility(View.VISIBLE);
        edt_number.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏组合键
     */
    public void Hide()
    {
        btn_decrease.setVisibility(View.INVISIBLE);
        btn_increase.setVisibility(View.INVISIBLE);
        edt_number.setVisibility(View.INVISIBLE);
    }

    /**
     * 开始接收数字变化
     */
    public void StartListener()
    {
        edt_number.removeTextChangedListener(this);     //已由SetNum挂上时不重复挂
        edt_number.addTextChangedListener(this);
    }

    /**
     * 设置接口
     * @param in 数字变化时的回调接口
     */
    public void SetOnNumberUpdateListener(NumberUpdateListener in)
    {
        myNumberUpdate = in;
    }

    /**
     * 在构造函数中通过inflate解析布局文件并添加到当前视图，再读取自定义属性MaxNum。
     * @param context 上下文
     * @param attrs xml中的属性集合
     */
    public ButtonNumber(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with a null root and then adding the view puts the layout inside this
        // LinearLayout, where the findViewById calls below can reach it.
        View view = inflate(context, R.layout.button_number, null);
        this.addView(view);

        //获取自定义控件，获得MaxNum属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ButtonNumber, 0, 0);
        // The MaxNum attribute, defaulting to 0; with 0 the increase button never
        // raises the value.
        MaxNum = a.getInt(R.styleable.ButtonNumber_MaxNum,0);
        a.recycle();

        //获取3个控件的视图控制权
        btn_decrease = findViewById(R.id.btn_decrease);
        btn_increase = findViewById(R.id.btn_increase);
        edt_number = findViewById(R.id.edt_number);

        //获取了视图后把两个button的监听回调都设置成这个对象
        btn_decrease.setOnClickListener(this);
        btn_increase.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        edt_number.clearFocus();

        // An empty box counts as 0.
        if(edt_number.getText().length()==0) {
            n = 0;
        }else{
            n = Integer.parseInt(edt_number.getText().toString());
        }

        // With MaxNum 10 and the box at 10, plus changes nothing and plays no sound, but the box
        // is still rewritten below. A step that changes n calls myOnUpdateListener, so
        // SetOnUpdateListener must come first.
        if(v == btn_decrease && n > 0){
            n--;
            //播放减音效
            myOnUpdateListener.PlayAudio("d2", 5);
        }else if(v == btn_increase && n < MaxNum){
            n++;
            //播放加音效
            myOnUpdateListener.PlayAudio("d1", 5);
        }
        // If the watcher is attached, this fires afterTextChanged, which parses the same number
        // and reports it.
        edt_number.setText(String.valueOf(n));
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s.length()==0){
            n = 0;
        }else{
            //获取ET文本框的值，因为文本框不能直接获取数字，所以需要进行以下转换进行获取
            n = Integer.parseInt(s.toString());
            //超过最大值时删除最后输入的字符
            if(n > MaxNum){
                // With MaxNum 50, typing 7 after 5 gives 57, which is trimmed back to 5. Editing s
                // re-enters this method, so trimming repeats until the value fits, and the
                // listener is told on each pass. A single digit over MaxNum leaves the box empty, 0.
                s.delete(s.length() - 1, s.length());
                n = s.length() == 0 ? 0 : Integer.parseInt(s.toString());
            }
        }
        // Unlike the sound callback, this one may be left unset.
        if(myNumberUpdate!=null)
        {
            myNumberUpdate.onNumberUpdate(n);
        }
    }

    /**
     * Receives every value the watcher parses, including each intermediate value while an
     * over-limit entry is trimmed.
     */
    public interface NumberUpdateListener{
        void onNumberUpdate(int number);
    }

}
