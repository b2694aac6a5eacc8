/*
 * Keeps the current user's profile in a static slot and tells the registered listener about each
 * init call, if one is set.
 */
package rentebex.data;

import rentebex.listeners.LoginDataListener;

public class UserData
{
    public static LoginDataListener dataListener;
    public static UserData userData;
    public static void init(UserData userData)
    {
        // Stored before any listener call, so onLogin and onError already see the new value,
        // including null.
        UserData.userData = userData;
        if(dataListener == null)
        {
            return;
        }
        if(userData != null)
        {
            dataListener.onLogin();
        }
        else
        {
            dataListener.onError();
        }
    }

    public String openid;
    public String nickName;
    public String avatar;
    public String sex;
}
