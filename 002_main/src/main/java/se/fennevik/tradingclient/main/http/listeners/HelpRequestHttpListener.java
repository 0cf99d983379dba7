/*
 * Groups the help listeners under the id /TradingClientHelp: requests whose path starts with it
 * lose that prefix and go to the HTML page listener or the resource listener.
 */
package se.fennevik.tradingclient.main.http.listeners;

public class HelpRequestHttpListener extends BaseRequestHttpListener {

    public HelpRequestHttpListener(){
        super();
        this.listenerId = "/TradingClientHelp";
        addDefaultListeners();
    }

    public HelpRequestHttpListener(boolean authNeeded){
        super(authNeeded);
        this.listenerId = "/TradingClientHelp";
        addDefaultListeners();
    }

    private void addDefaultListeners() {
        consumers.add(new HtmlHelpRequestHttpListener());
        consumers.add(new ResourceRequestHttpListener());
    }
}
