package com.elravo.fzmobile.fzview;

import android.view.View;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.exceptions.FzNotReadyException;
import com.elravo.fzmobile.fzudid.FzUDID_manager;
import com.elravo.fzmobile.fzview.observer.BaseObservable;
import com.elravo.fzmobile.fzview.observer.PrivateEventsObserver;
import com.elravo.fzmobile.helpers.IoHelper;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controller for {@link FzView}. 
 * @see FzView
 */
public final class FzController {    
    public static final String SUPPORT_ID_KEY = "inGamePlayerId";
    
    public static final String SUPPORT_EXTRA_KEY = "supportExtra";
       
    public static final String SCORES_KEY = "inGamePlayerScores";
    
    public static final String IS_CHEATER_KEY = "inPlayerCheater";
        
    private final Logger logger = Logger.getLogger("FzController");
    private BaseObservable<PrivateEventsObserver> privateEventsObservable = new BaseObservable<PrivateEventsObserver>();
    private final FzView fzView;
    /**
     * volatile so a read from another thread sees the last value set by setPushesAllowed.
     */
    private volatile boolean pushesAllowed = false;

    /**
     * This constructor sets owner {@link #fzView}.
     * @param fzView not null reference
     */
    public FzController(FzView fzView) {
        // Every method dereferences fzView, so null is rejected at construction.
        if (fzView == null) {
            throw new NullPointerException("fzView must not be null");
        }
        this.fzView = fzView;
    }

    /**
     * Return notifications status.
     * @return notifications status
     * {@link NotificationFzViewController#getNotificationsAllowed()}
     */
    public boolean getNotificationsAllowed() {
        return fzView.getControllerNotification().getNotificationsAllowed();
    }
    
    /**
     * Get number of events.
     * @return number of events
     */
    @SuppressWarnings("unused")
    public int getNumberOfEvents() {
        String numOfEvents = IoHelper.getProperty(fzView.getContext(), "events_number", "0");
        // Throws NumberFormatException if the stored value is not a whole number; "0" is the
        // default passed for a missing property.
        return Integer.parseInt(numOfEvents);
    }

    /**
     * Return push notifications status.
     * @return push notifications status
     */
    public boolean getPushesAllowed() {
        return pushesAllowed;
    }

    /**
     * Return UDID.
     * @return UDID
     */
    public String getUDID() throws FzNotReadyException {
      return FzUDID_manager.getFzUDID();
    }

    /**
     * Fetch current application user data from server.
     */
    public void getUserData() {
      // Like every jsBridge call here, this goes through the hidden controller, which queues it
      // until its page reports ready.
      fzView.getControllerHidden().executeJsSafely("jsBridge.getUserData();");
    }

    /**
     * Tells to the server about payment, which was
     * made by player.
     * <br> To provide detailed information about in-app payment, additional
     * arguments are used. deviceCurrency (ISO 4217 currency in which the
     * items is actually paid for), devicePrice (Price paid for the item in
     * deviceCurrency), appSpentCurrency (in-app ISO 4217 currency in which
     * the item is actually paid for), and appSpentAmount (app in-app amount
     * the item was sold for).
     * @param productId id of bought product
     * @param deviceCurrency ISO 4217 code, can be null in some cases
     * @param devicePrice price in device currency
     * @param appSpentCurrency ISO 4217, null if real app currency or no info is needed
     * @param appSpentAmount amount, if appSpendCurrency is not null
     */
    public void savePayment(String productId, String deviceCurrency,
        Double devicePrice, String appSpentCurrency, Double appSpentAmount) {

        if (productId == null) {
            throw new NullPointerException("productId must not be null");
        }

        // In a MessageFormat pattern two single quotes give one literal quote, so USD becomes
        // 'USD'. A null currency stays null and appears in the script as the bare word null.
        final String dc = deviceCurrency != null ? MessageFormat.format("''{0}''", escapeJs(deviceCurrency)) : null;
        final String asc = appSpentCurrency != null ? 
         MessageFormat.format("''{0}''", escapeJs(appSpentCurrency)) : null;

        // The Double values are passed through String.valueOf so MessageFormat does not apply
        // locale grouping; 1234.5 would otherwise become 1,234.5 in many locales. A null price
        // arrives as the bare word null.
        final String request = MessageFormat.format(
            "jsBridge.savePayment(''{0}'',{1},{2},{3},{4});",
             escapeJs(productId), dc, String.valueOf(devicePrice), asc, String.valueOf(appSpentAmount));
        fzView.getControllerHidden().executeJsSafely(request);
    }

    /**
     * Mark player as cheater in Funzay system if value is true.
     * @param isCheater true if you want to mark player as cheater, false otherwise
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setIsCheater(boolean isCheater) {

        // The page receives 1 or 0, while the stored property keeps "true" or "false".
        final String request = MessageFormat.format("jsBridge.setIsCheater({0});", isCheater?1:0);
        fzView.getControllerHidden().executeJsSafely(request);
        IoHelper.setProperty2(fzView.getContext(), IS_CHEATER_KEY, isCheater ? "true" : "false");
    }

    /**
     * Set notification allowed.
     * @param status notifications status
     * {@link NotificationFzViewController#setNotificationsAllowed(boolean)}
     */
    public void setNotificationsAllowed(boolean status) {
        fzView.getControllerNotification().setNotificationsAllowed(status);
    }
    
    /**
     * Replace player level shown to player on his balance page.
     * @param level player level to put
     */
    public void setPlayerLevel(int level) {
        // Converted to a string first so MessageFormat does not add grouping; 1234 would otherwise
        // become 1,234 and break the call.
        String request = MessageFormat.format("jsBridge.setPlayerLevel({0});", String.valueOf(level));
        fzView.getControllerHidden().executeJsSafely(request);
    }

    /**
     * Set push status. Push notifications will be received againt only if you call setPushesAllowed(true).
     * @param pushesAllowed push notifications status
     */
    public void setPushesAllowed(boolean pushesAllowed) {
        // Only a real change of state reaches the event controller, so repeated calls with the
        // same value never lock or unlock twice.
        if (pushesAllowed && !this.pushesAllowed) {
            fzView.getControllerEvent().unlockPushes();
            this.pushesAllowed = true;
        } else if (!pushesAllowed && this.pushesAllowed) {
            fzView.getControllerEvent().lockPushes();
            this.pushesAllowed = false;
        }
    }

    /**
     * Set support extra value.
     * @param supportExtra Value to send
     */
    @SuppressWarnings("unused")
    public void setSupportExtra(String supportExtra) {
        IoHelper.setProperty(fzView.getContext(), SUPPORT_EXTRA_KEY, supportExtra);
    }

    /**
     * Set id of the player who watches Calendar.
     * Usually it's game player id in your system.
     * @param supportId Player id value.
     */
    public void setSupportId(String supportId) {
        IoHelper.setProperty(fzView.getContext(), SUPPORT_ID_KEY, supportId);
        logger.log(Level.FINE, "Set support id to " + supportId);
    }

    /**
     * Shows the calendar.
     */
    public void showFunzay() {
        fzView.showFunzay();
    }

    /**
     * Shows the calendar at the given location.
     * @param location Location value of the FunZai request.
     */
    public void showFunzay(Constants.Location location) {
        fzView.showFunzay(location);
    }

    /**
     * Shows the calendar at the given location.
     * @param location Location value of the FunZai request.
     * @param comeFrom come_from value of the FunZai request.
     */
    public void showFunzay(Constants.Location location, String comeFrom) {
        fzView.showFunzay(location, comeFrom);
    }

    /**
      * Updates push token on server to actual value.
      * @param pushToken that should be registered on server
      */
    public void updatePushToken(String pushToken) {
        if (pushToken == null) {
            throw new NullPointerException("token must not be null");
        }
        String request = MessageFormat.format("jsBridge.updatePushToken(''{0}'');", escapeJs(pushToken));
        fzView.getControllerHidden().executeJsSafely(request);
    }

    /**
     * Update scores shown to player at the balance page.
     * @param scores New scores value
     */
    @SuppressWarnings("unused")
    public void updateScoresValue(long scores) {
        // The score is stored locally before the call is queued, so it is kept even while the
        // hidden page is not ready.
        IoHelper.setProperty2(fzView.getContext(), SCORES_KEY, Long.toString(scores));
        // Long.toString keeps 1000000 as plain digits rather than a grouped 1,000,000.
        String request = MessageFormat.format("jsBridge.updateScores({0});", Long.toString(scores));
        fzView.getControllerHidden().executeJsSafely(request);
    }

    void addObserver(PrivateEventsObserver observer) {
        privateEventsObservable.addObserver(observer);
    }

    /**
     * Checks the layers from the top: loading screen, event page, main page, then the native
     * fallback. Returns true when the back press was consumed; the loading screen decides that
     * itself.
     */
    boolean onBackPressed() {
        boolean closeNative;
        if (fzView.getControllerLoading().getWrapper().getVisibility()==View.VISIBLE){
            closeNative = fzView.getControllerLoading().onBackPressed();
        } else if (fzView.getWebViewEvent().getVisibility()==View.VISIBLE) {
            fzView.getControllerEvent().closeEvent();
            closeNative = true;
        } else if (fzView.getWebViewMain().getVisibility()==View.VISIBLE) {
            fzView.getControllerMain().onBackPressed();
            closeNative = true;
        } else {
            closeNative = NativeHelper.closeEvent();
        }
        return closeNative;
    }

    /**
     * Every page message is forwarded to all registered observers.
     */
    void onJsMessage(String nativeId, String message) {
        for (PrivateEventsObserver observer : privateEventsObservable.getObservers()) {
            observer.onJsMessage(nativeId, message);
        }
    }

    void removeObserver(PrivateEventsObserver observer) {
        privateEventsObservable.removeObserver(observer);
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string.
     */
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again; it's becomes it\'s and a\b becomes a\\b. Raw line breaks are escaped
        // because they would end the JavaScript string literal.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
