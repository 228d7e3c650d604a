package calrivo.hungkimminhcorp.chat_function.amazon;

import java.io.Serializable;

/**
 * A push notification's target: TargetType 3 a menu, 4 a book (Target is its id); HubCode the hub.
 */
public class NotifyClass implements Serializable {
    private String HubCode;
    private int TargetType;
    private String Target;

    public String getHubCode() {
        return HubCode;
    }

    public int getTargetType() {
        return TargetType;
    }

    public String getTarget() {
        return Target;
    }
}
