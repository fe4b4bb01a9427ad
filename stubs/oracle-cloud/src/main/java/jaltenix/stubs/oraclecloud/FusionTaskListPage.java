package jaltenix.stubs.oraclecloud;

import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the Fusion page Setup and Maintenance (GET /fscmUI/faces/FuseTaskListManagerTop),
 * the page a sign-in lands on: the global header (user menu pt1:_UIScmil3u, navigator link
 * pt1:_UISmmLink, whose popup lists Setup and Maintenance behind Show More) and the floating tasks
 * panel, expanded on load; its icon (:sdi10::icon) collapses the panel (the cell beside the icon
 * gets the style display:none and loses its links) and expands it again, with the link Search to
 * the setup search page.
 */
final class FusionTaskListPage extends FusionPage
{
    static final String PATH = "/fscmUI/faces/FuseTaskListManagerTop";
    private static final String TASKS = "<a id=\"pt1:r1:0:i3:0:cl11\" title=\"Search\" href=\"" + FusionSetupSearchPage.PATH + "\">Search</a>";

    FusionTaskListPage(OracleCloudStandIn pStandIn, Map<String, String> pSessions)
    {
        super(pStandIn, pSessions);
    }

    /**
     * The global header of the Fusion pages with the signed-in user and the navigator.
     */
    static String header(String pUser)
    {
        return "<div><a id=\"pt1:_UISmmLink\" href=\"#\" onclick=\"openNavigator();return false;\">Navigator</a> "
               + "<a id=\"pt1:_UIScmil3u\" href=\"#\">" + escape(pUser) + "</a></div>"
               + "<template id=\"navigatorPopup\"><div id=\"pt1:nv_np1::popup-container\">"
               + "<a id=\"pt1:nv_np1:nvcl1\" href=\"#\" onclick=\"this.nextElementSibling.hidden=false;this.remove();return false;\">Show More</a>"
               + "<div hidden><a id=\"pt1:nv_np1:nv_itemNode_setup\" href=\"" + PATH + "?fromOtherSetupActions=Y\">Setup and Maintenance</a></div>"
               + "</div></template>"
               + "<script>function openNavigator(){if(!document.getElementById('pt1:nv_np1::popup-container'))"
               + "document.body.insertAdjacentHTML('beforeend',document.getElementById('navigatorPopup').innerHTML);}</script>";
    }

    @Override
    protected void serve(HttpExchange pExchange, String pUser, Map<String, String> pParameters) throws Exception
    {
        html(pExchange, 200, "<html><head><title>Setup and Maintenance</title></head><body>" + header(pUser)
                             + "<h1>Setup and Maintenance</h1>"
                             + "<table><tr><td><img id=\"pt1:r1:0:sdi10::icon\" alt=\"Tasks\" width=\"24\" height=\"24\" onclick=\"tasks()\"></td>"
                             + "<td id=\"pt1:r1:0:sdi10::panel\">" + TASKS + "</td></tr></table>"
                             + "<template id=\"tasksPanel\">" + TASKS + "</template>"
                             + "<script>function tasks(){var panel=document.getElementById('pt1:r1:0:sdi10::panel');"
                             + "if(panel.getAttribute('style')==='display:none'){panel.removeAttribute('style');"
                             + "panel.innerHTML=document.getElementById('tasksPanel').innerHTML;}"
                             + "else{panel.setAttribute('style','display:none');panel.innerHTML='';}}</script>"
                             + "</body></html>");
    }
}
