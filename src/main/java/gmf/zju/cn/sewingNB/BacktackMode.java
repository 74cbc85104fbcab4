/*
 * Shared contract for sewing modes with start and end backtack once/twice flags and A~D counts;
 * BacktackFragment reads and writes the current mode only through these getters and setters.
 */
package gmf.zju.cn.sewingNB;

/**
 * 带倒缝（起缝、止缝）及A~D针数的缝纫模式，Machine中各模式类的公共接口。
 */
public interface BacktackMode {
    void SetStartBacktackOnce(boolean once);
    void SetStartBacktackTwice(boolean twice);
    void SetEndBacktackOnce(boolean once);
    void SetEndBacktackTwice(boolean twice);
    boolean GetStartBacktackOnce();
    boolean GetStartBacktackTwice();
    boolean GetEndBacktackOnce();
    boolean GetEndBacktackTwice();
    void SetA(int value);
    void SetB(int value);
    void SetC(int value);
    void SetD(int value);
    int GetA();
    int GetB();
    int GetC();
    int GetD();
}
