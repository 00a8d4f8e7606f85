/*
 * A callback that receives a ChildShutdown result through onResult and is told of completion
 * through onFinish.
 */
package prirono;

public interface StreamCallback {
    void onResult(ChildShutdown result);

    void onFinish();
}
