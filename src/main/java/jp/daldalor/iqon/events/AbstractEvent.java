package jp.daldalor.iqon.events;

/**
 * Base of the events posted on the bus: whether the work succeeded, and a message for the user
 * when it did not.
 */
public abstract class AbstractEvent
{
    /**
     * Starts false, so an event posted before setSuccess reads as a failure.
     */
    private boolean success;
    /**
     * Null until setMessage is called.
     */
    private String message;

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
