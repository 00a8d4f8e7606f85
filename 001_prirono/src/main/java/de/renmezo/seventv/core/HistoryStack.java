package de.renmezo.seventv.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.renmezo.seventv.events.ChannelEvents;
import de.renmezo.seventv.models.MenuItem;
import de.renmezo.seventv.models.SubMenuItem;
import de.renmezo.seventv.screens.actionbar.ActionBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic States and behaviour for the activity history stack.
 */
public class HistoryStack implements Parcelable
{
    /**
     * The actual stack. Elements will be added in the order they occur in the history.
     */
    private List<Stackable> stack = new ArrayList<Stackable>();

    /**
     * Restores a stack with the HistoryStack(Parcel) constructor, reading the list in the order
     * writeToParcel wrote it.
     */
    public static final HistoryStackCreator CREATOR =
            new HistoryStackCreator();

    /**
     * String key to identify this element.
     */
    public static final String KEY = HistoryStack.class.getName();

    /**
     * Both constructors register the stack on the event bus, a stack rebuilt from a Parcel too.
     */
    public HistoryStack()
    {
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    public HistoryStack(Parcel in)
    {
        // The class loader is passed so the concrete Stackable classes in the list can be created
        // again.
        in.readList(stack, getClass().getClassLoader());
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override public int describeContents()
    {
        return 0;
    }

    /**
     * Try to navigate back as an activity does.
     *
     * @return  True, if the last history stack element can be removed and published as Event. The
     *          user could navigate back. <br>
     *          False, if the stack is empty, null or has one element and cannot navigate back.
     */
    public boolean navigateBack()
    {
        boolean result = false;
        // At least two entries are needed: the current one to drop and one to go back to.
        if (stack != null && !stack.isEmpty() && stack.size() >= 2)
        {
            // Remove the current element
            stack.remove(stack.size() - 1);

            // A channel switch directly below the current entry is removed and replaced by a
            // highlighted ChannelState for the channel it left. Example: with [A, Switch(1 to 2), B],
            // going back drops B and the switch, posts ChannelState(1), then posts A.
            if (stack.get(stack.size() - 1) instanceof ChannelEvents.ChannelSwitchEvent)
            {
                ChannelEvents.ChannelSwitchEvent switchEvent =
                        (ChannelEvents.ChannelSwitchEvent) stack.remove(stack.size() - 1);
                ChannelEvents.ChannelState event =
                        new ChannelEvents.ChannelState(switchEvent.getTargetIndex(), false, false);
                event.setHighlighted(true);
                de.greenrobot.event.EventBus.getDefault().post(event);
            }

            // The switch may have been the last entry left. Then nothing more is posted and false
            // is returned, even though two entries were removed.
            if (stack.size() - 1 >= 0)
            {
                // Navigate to back element in stack
                Stackable back = stack.get(stack.size() - 1);
                de.greenrobot.event.EventBus.getDefault().post(back);

                result = true;
            }
        }
        return result;
    }

    /**
     * Adds a menu item unless it is already the top entry; that check compares identity, not
     * equals. Sub menu items are never recorded.
     */
    public void onEvent(MenuItem menuItem)
    {
        logItem(menuItem);

        if (stack.size() <= 0 || stack.get(stack.size() - 1) != menuItem)
        {
            if (!(menuItem instanceof SubMenuItem))
            {
                // Starting at 1 keeps the bottom entry even if it matches. Only the first later
                // entry whose identifier equals the item's screen link is removed before the item
                // goes on top.
                for (int i = 1; i < stack.size(); i++)
                {
                    if (stack.get(i).getIdentifier().equals(menuItem.getScreenLink()))
                    {
                        stack.remove(i);
                        break;
                    }
                }

                stack.add(menuItem);
            }
        }
    }

    public void onEvent(ActionBarHelper.SearchEvent event)
    {
        logItem(event);

        // Uses the same identity check against the top entry; earlier copies of the search are not
        // removed.
        if (stack.size() <= 0 || stack.get(stack.size() - 1) != event)
        {
            stack.add(event);
        }
    }

    public void onEvent(ChannelEvents.ChannelSwitchEvent event)
    {
        logItem(event);

        // A switch is ignored when it is not meant for history or its channel index is negative.
        if (stack != null && event.isHighlighted() &&
                event.getChannelIndex() >= 0)
        {
            Stackable lastItem = peek();
            if (lastItem instanceof MenuItem)
            {
                // If the current menu screen links to this channel, the switch goes on top.
                // Otherwise it goes just below the current screen, so navigateBack consumes it
                // when leaving that screen.
                if (((MenuItem) lastItem).getScreenLink().contains(event.getChannelIdentifier()))
                {
                    stack.add(event);
                }
                else
                {
                    stack.add(stack.size() - 1, event);
                }
            }
            else
            {
                stack.add(event);
            }
        }
    }

    @Override public void writeToParcel(Parcel out, int flags)
    {
        out.writeList(stack);
    }

    /**
     * Returns the top entry, or null when the stack is empty.
     */
    private Stackable peek()
    {
        Stackable lastItem = null;
        if ((stack.size() - 1) >= 0)
        {
            lastItem = stack.get(stack.size() - 1);
        }
        return lastItem;
    }

    /**
     * Lists the entries from top to bottom with their indexes. An empty stack prints EMPTY.
     */
    @Override public String toString()
    {
        StringBuilder stackBuilder = new StringBuilder();

        if (stack != null && !stack.isEmpty())
        {
            stackBuilder.append("HISTORY STACK: " + hashCode());

            for (int i = stack.size() - 1; i >= 0; i--)
            {
                Stackable stackable = stack.get(i);
                stackBuilder.append(separator());
                stackBuilder.append("[" + i + "] - :" + stackable.getIdentifier());

                if (i == 0)
                {
                    stackBuilder.append(separator());
                }
            }
        }
        else
        {
            stackBuilder.append(separator()).append("\n\nEMPTY");
        }

        return stackBuilder.toString();
    }

    /**
     * Called first in every onEvent, so the log shows the stack before the item is applied.
     */
    private void logItem(Stackable stackable)
    {
        DebugingUtils.d(getClass().getName(), "item to add: " + stackable.getIdentifier());
        DebugingUtils.d(getClass().getName(), toString());
    }

    private String separator()
    {
        return "\n- - - - - - - - - - - - - - - - - - - - - - - - \n";
    }

    /**
     * Every object in the stack has to implement the Stackable interface, that it can be parceled
     * and identified in the stack.
     */
    public interface Stackable extends Parcelable
    {
        public String getIdentifier();
    }

    /**
     * Creator for {@link HistoryStack}.
     */
    public static class HistoryStackCreator implements Parcelable.Creator<HistoryStack>
    {
        @Override public HistoryStack createFromParcel(Parcel in)
        {
            return createStack(in);
        }

        @Override public HistoryStack[] newArray(int size)
        {
            return createArray(size);
        }

        public HistoryStack createStack(Parcel in)
        {
            return new HistoryStack(in);
        }

        public HistoryStack[] createArray(int size)
        {
            return new HistoryStack[size];
        }
    }
}
