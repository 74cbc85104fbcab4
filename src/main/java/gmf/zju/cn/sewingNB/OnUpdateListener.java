package gmf.zju.cn.sewingNB;

/**
 * Callback for views that report a change and can ask the host to play an audio file at a given
 * priority.
 */
public interface OnUpdateListener {
    public void OnUpdate();
    public void PlayAudio(String Mp3FileName, int priority);
}
