/*
 * Contract for turning a string key into an integer heartbeat code.
 */
package app.heartbeat;

public interface HeartBeatChecker {
    int getHeartBeatCode(String key);
}
