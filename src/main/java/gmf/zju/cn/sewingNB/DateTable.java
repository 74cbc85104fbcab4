/*
 * Compound view that inflates the date_table layout into itself and looks up four text fields, for
 * date, number, price and money.
 */
package gmf.zju.cn.sewingNB;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DateTable extends LinearLayout {

    private TextView Date;
    private TextView Num;
    private TextView Price;
    private TextView Money;

    public DateTable(Context context, AttributeSet attrs){
        super(context,attrs);

        // The layout is inflated with a null parent and then added, so it becomes a child of this
        // LinearLayout, and the findViewById calls below search it.
        View view = View.inflate(context,R.layout.date_table,null);
        this.addView(view);

        Date = findViewById(R.id.Date);
        Num = findViewById(R.id.Num);
        Price = findViewById(R.id.Price);
        Money = findViewById(R.id.Money);
    }
}
