/*
 * Holds a User reference fixed at construction; the getter returns that same object.
 */
package tw.norratec.gulu.event;

import tw.norratec.gulu.model.User;

public class ProfileChangeFollowStatusEvent {

    private User user;

    public ProfileChangeFollowStatusEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
