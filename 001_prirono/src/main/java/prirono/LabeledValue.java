package prirono;

/** A code with a label, used as a wrapper for codes invented in the class scope.
 */
public class LabeledValue implements ShutdownReason
{
    private final int value;
    private final String label;

    @Override
    public Object getPayload()
    {
        // The code wrapper is its own payload.
        return this;
    }

    LabeledValue(int value, String label)
    {
        this.value = value;
        this.label = label;
    }

    @Override
    public int getCode()
    {
        return value;
    }

    @Override
    public String toString()
    {
        // The label, not the code, is what logs and messages show.
        return label;
    }

}
