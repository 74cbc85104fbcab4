/*
 * Holds one answer state that can be shared between threads; both accessors are synchronized, so a
 * reader sees the last flag written. A new object starts at ANSWER_NONE, which is 1; ANSWER_OK is
 * 0.
 */
package gmf.zju.cn.sewingNB;

public class AnswerResultClass
{
    public static final int ANSWER_NONE = 1;
    public static final int ANSWER_OK = 0;
    public static final int ANSWER_DENY = 2;
    public static final int ANSWER_WAITING = 3;
    private int mAnswerFlag;

    public AnswerResultClass()
    {
        this.mAnswerFlag = ANSWER_NONE;
    }

    public synchronized void setAnswerFlag(int flag)
    {
        mAnswerFlag = flag;
    }

    public synchronized int getAnswerFlag()
    {
        return mAnswerFlag;
    }
}
