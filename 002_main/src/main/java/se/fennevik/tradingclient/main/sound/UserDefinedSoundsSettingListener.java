package se.fennevik.tradingclient.main.sound;

/**
 * Listener for observers of configuration changes on the User Defined Sounds. 
 */
public interface UserDefinedSoundsSettingListener {

    /**
     * The user defined sounds settings have changed and observers of the settings
     * should act accordingly.
     */
    public void actionUpdateUserSoundsPerformed();
}
