package gmf.zju.cn.sewingNB;

/**
 * Callback for views that report a change and can ask the host to play an audio file a given
 * number of times.
 */
public interface OnUpdateListener {
    public void OnUpdate();
    public void PlayAudio(String Mp3FileName, int LoopTime);
}
