package jp.daldalor.iqon.events;

/**
 * Result of the check whether a social account is already linked to a user.
 */
public class CheckConnectedSnsEvent extends AbstractEvent
{
    private boolean connected;

    public boolean isConnected()
    {
        return connected;
    }

    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }
}
