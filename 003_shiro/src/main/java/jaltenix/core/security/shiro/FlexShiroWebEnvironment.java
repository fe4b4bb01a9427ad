/*
 * Generates the Shiro ini configuration text from the realms stored by the security services and
 * hands it to Shiro through the overridden getIni. getIni builds the text once, caches it in mIni,
 * and calls the beforeInitialization and afterInitialization hooks around the build. An active SSO
 * realm switches the setup to pac4j plus the local JDBC realm. Otherwise each active LDAP or JDBC
 * realm becomes an ini realm entry. The SSO configuration lines pass through
 * performPropertyReplacement and verifySsoConfigLines before they are appended, and the whole text
 * is logged with password lines masked before it is loaded.
 */
package jaltenix.core.security.shiro;

import jaltenix.core.security.api.RealmsAPI;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.pojo.FlxRealmDataObject;
import jaltenix.core.security.pojo.LDAPRealmDataObject;
import jaltenix.core.security.pojo.SSORealmDataObject;
import jaltenix.core.security.shiro.realm.FlexJdbcRealm;
import jaltenix.core.security.shiro.realm.FlexSSORealm;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.shiro.config.Ini;
import org.apache.shiro.web.env.IniWebEnvironment;

/**
 * Builds the Shiro ini configuration from the configured security realms.
 * 
 * Override {@link FlexShiroWebEnvironment#beforeInitialization()} and {@link FlexShiroWebEnvironment#afterInitialization()}
 * to add your business flow to the default shiro initialization lifecycle. 
 * 
 * If you need to customize values in ini file, override {@link FlexShiroWebEnvironment#performPropertyReplacement(List)}.
 *
 */
public class FlexShiroWebEnvironment extends IniWebEnvironment
{
  private static final String CLZ_NAM = FlexShiroWebEnvironment.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
  /**
   * Placeholders in SSO configuration lines take the form BEGIN_TOKEN + NAME + END_TOKEN, as in
   * the two property constants below.
   */
  public static final String BEGIN_TOKEN = "${{";
  public static final String END_TOKEN = "}}";
  
  /**
   * Set while getIni scans the realms, so it stays false until getIni has run at least once.
   */
  private boolean mSSOEnabled = false; 
  /**
   * Once set, this is never cleared. Any call to setSSOInvalid before the check in getIni disables
   * SSO, including a call from an overridden performPropertyReplacement that still returns true.
   */
  private boolean mSSOInvalid = false;

  protected static final String SERVER_BASE_URL_PROPERTY = BEGIN_TOKEN + "SERVER_BASE_URL" + END_TOKEN;
  protected static final String APP_CONTEXT_ROOT_PROPERTY = BEGIN_TOKEN + "APP_CONTEXT_ROOT" + END_TOKEN;
  
  /**
   * Cached result of getIni. It is null until the first build, and later calls return the same Ini
   * without reading the realms again.
   */
  private Ini mIni = null;

  /**
   * Runs inside the first getIni call, after the SSO realm configs are ensured and before the
   * realm list is read.
   */
  protected void beforeInitialization()
  {
    //No op
  }
  
  /**
   * Performs string replacement in the loaded SSO Realm Configuration lines.
   * Override method in case this is not exactly what you want to do.
   * @param ssoConfigLines lines that need replacement
   * @return whether SSO stays enabled
   */
  protected boolean performPropertyReplacement(List<String> ssoConfigLines)
  {
    replace(ssoConfigLines, "jaltenix.fd.ui.security.FlexPac4jFilter", "jaltenix.core.security.shiro.extension.FlexPac4jFilter");
    replace(ssoConfigLines, "io.buji.pac4j.filter.LogoutFilter", "org.pac4j.jee.filter.LogoutFilter");
    // For example, if getServerBaseURL returns X, the line "cb = ${{SERVER_BASE_URL}}/callback"
    // becomes "cb = X/callback".
    replace(ssoConfigLines, SERVER_BASE_URL_PROPERTY, FlexSettingsProviderFactory.getInstance().getServerBaseURL());
    replace(ssoConfigLines, APP_CONTEXT_ROOT_PROPERTY, FlexSettingsProviderFactory.getInstance().getApplicationContextRoot());
    // Returning false here makes getIni skip validation and metadata deletion, and leave the SSO
    // lines out of the generated ini.
    return true;
  }

  /**
   * Replace values in SSO configuration lines.
   * @param ssoConfigLines lines to change
   * @param target value that needs to be replaced
   * @param replacement reference or value to use to replace target
   */
  protected void replace(List<String> ssoConfigLines, String target, String replacement)
  {
    // Edits the list in place by index, so the caller's list reflects the replacements.
    for (int i = 0; i < ssoConfigLines.size(); ++i)
    {
      // Only lines that contain the target are written back, and they are written back trimmed.
      // Lines without the target keep their original surrounding whitespace.
      String line = ssoConfigLines.get(i).trim();
      if (line.contains(target))
      {
        // String.replace swaps every occurrence on the line, not just the first.
        ssoConfigLines.set(i, line.replace(target, replacement));  
      }
      
    }
  }
  /**
   * Triggered after the ini configuration has been built and loaded.
   */
  protected void afterInitialization()
  {
    //No op
  }
  
  public boolean isSSOEnabled() {
    return mSSOEnabled;
  }
  
  /**
   * Both tokens only need to appear somewhere in the string, not in order or as a matched pair.
   */
  protected boolean hasReplacementToken(String pString)
  {
    return pString.contains(BEGIN_TOKEN) && pString.contains(END_TOKEN);
  }
  
  @Override
  public Ini getIni()
  {
    final String methodName = "getIni";
    LOG.logFinestEntering(methodName);
    if (mIni == null)
    {
      // Runs before getAllRealms so that anything this call sets up is visible in the realm list
      // read next.
      FlexCoreSecurityServicesAPIExecutor.singleton().consume(RealmsAPI.class, RealmsAPI::ensureSSORealmConfigsPerApplicationOwner);
      beforeInitialization();
      List<FlxRealmDataObject> allRealms = FlexCoreSecurityServicesAPIExecutor.singleton().getAllRealms();
      SSORealmDataObject ssoRealm = null;
      List<String> ssoConfigLines = new ArrayList<>();
      // Lines from every active SSO realm pile into the one ssoConfigLines list, and ssoRealm ends
      // up as the last one found. mSSOEnabled is recomputed for each such realm.
      for(FlxRealmDataObject realm : allRealms)
      {
        if ("jaltenix.core.security.shiro.realm.FlexSSORealm".equals(realm.getRealmClass()) && realm.getIsActive())
        {
          mSSOEnabled = true;
          ssoRealm = (SSORealmDataObject) realm;
          String config = realm.getRealmConfig();
          // Splits on "\n" only. Leading and trailing whitespace is removed only from lines that
          // replace changes.
          ssoConfigLines.addAll(Arrays.asList(config.split("\n")));
          mSSOEnabled = performPropertyReplacement(ssoConfigLines);
          if (mSSOEnabled)
          {
            if (!verifySsoConfigLines(ssoConfigLines))
            {
              setSSOInvalid();
            }
            if (isSSOInvalid())
            {
              mSSOEnabled = false;
            } else {
              // The metadata file is deleted only when SSO stays enabled and valid.
              deleteSamlMetadataFile(ssoConfigLines);
            }
          }
        }
      }
      String lineSeparator = System.lineSeparator();
      StringBuilder sb = new StringBuilder();
      sb.append("[main]").append(lineSeparator);
      sb.append("passwordMatcher = org.apache.shiro.authc.credential.PasswordMatcher").append(lineSeparator);
      sb.append("passwordService = org.apache.shiro.authc.credential.DefaultPasswordService").append(lineSeparator);
      sb.append("passwordMatcher.passwordService = $passwordService").append(lineSeparator);
      sb.append("authcBasic = jaltenix.core.ui.filters.FlexBasicHttpFilter").append(lineSeparator);
      sb.append("authcBasic.applicationName = ").append(FlexSettingsProviderFactory.getInstance().getApplicationContextRoot()).append(lineSeparator);
      sb.append("authcBasic.enabled = true").append(lineSeparator);
      //Set this up and use on the filters that should not allow session creation. In particular the auth filters(basic or SSO).
      sb.append("noSessionCreation = org.apache.shiro.web.filter.session.NoSessionCreationFilter").append(lineSeparator);
      sb.append("noSessionCreation.enabled = true").append(lineSeparator);
      sb.append(lineSeparator);
      sb.append("ds = org.apache.shiro.jndi.JndiObjectFactory").append(lineSeparator);
      sb.append("ds.requiredType = javax.sql.DataSource").append(lineSeparator);
      sb.append("ds.resourceName = java:comp/env/jdbc/flexdbDS").append(lineSeparator);
      sb.append(lineSeparator);
      // Starts empty, so if appendDynamicSecurityRealms throws, only fdRealm is registered. Any
      // realm lines appended to sb before the failure stay in the text.
      List<String> securityRealms = new ArrayList<>();
      if (mSSOEnabled && ssoRealm != null)
      {
        appendPac4jMainSection(sb, ssoRealm);
        LOG.logInfo(methodName, "Only use local realm in addition to SSO configurations.");
        // The SSO branch ignores every LDAP realm: only the pac4j realm and the local fdRealm are
        // registered, in that order.
        securityRealms = new ArrayList<>();
        securityRealms.add("pac4jRealm");
        securityRealms.add("fdRealm");

      } else
      {
        try
        {
          securityRealms = appendDynamicSecurityRealms(sb, allRealms);
        } catch (FlexCheckedException pE)
        {
          LOG.logSevere(methodName, "Ignoring issue while setting up security realms. Most likely occurred while retrieving credential system password for an LDAP realm.");
        }
      }

      // Guarantees the local database realm is always registered. It goes last unless a JDBC realm
      // already placed it earlier in the list.
      if (!securityRealms.contains("fdRealm"))
      {
        securityRealms.add("fdRealm");
      }
      sb.append(lineSeparator);
      sb.append("fdRealm = ").append(FlexJdbcRealm.class.getName()).append(lineSeparator);
      sb.append("fdRealm.permissionsLookupEnabled = false").append(lineSeparator);
      sb.append("fdRealm.authenticationQuery = SELECT PASSWORD FROM ff.FLX_USER WHERE UPPER(USER_NAME) = UPPER(?) AND IS_ACTIVE = 'Y' AND LOCAL_USER='Y' AND INTERNAL = 'N'").append(lineSeparator);
      // Roles come only from active groups of the configured application owner, matched to an
      // active user by case-insensitive user name.
      sb.append("fdRealm.userRolesQuery = SELECT G.GROUP_NAME FROM ff.flx_group G, ff.FLX_USER_GROUP UG, ff.FLX_USER U WHERE UG.GROUP_ID = G.GROUP_ID AND U.USER_ID = UG.USER_ID AND G.IS_ACTIVE='Y' AND G.APPLICATION_OWNER= '" +FlexSettingsProviderFactory.getInstance().getApplicationOwner()+"' AND U.IS_ACTIVE = 'Y' AND UPPER(U.USER_NAME) = UPPER(?)").append(lineSeparator);
      sb.append("fdRealm.credentialsMatcher = $passwordMatcher").append(lineSeparator);
      sb.append("fdRealm.dataSource = $ds").append(lineSeparator);

      sb.append(lineSeparator);
      sb.append(lineSeparator);
      sb.append("realmAuthenticator = jaltenix.core.security.shiro.extension.FlexRealmAuthenticator").append(lineSeparator);
      sb.append("securityManager.authenticator = $realmAuthenticator").append(lineSeparator);
      sb.append("authcStrategy = org.apache.shiro.authc.pam.FirstSuccessfulStrategy").append(lineSeparator);
      sb.append("securityManager.authenticator.authenticationStrategy = $authcStrategy").append(lineSeparator);
      
      sb.append(lineSeparator);
      sb.append(lineSeparator);
      LOG.logInfo(methodName, "Security realms {0}", new Object[]{securityRealms});
      StringBuilder realmsString = new StringBuilder();
      boolean first = true;
      // The list order becomes the order in securityManager.realms. For example, ["realm2",
      // "fdRealm"] gives "$realm2,$fdRealm".
      for (String securityRealm : securityRealms)
      {
        if(!first)
        {
          realmsString.append(",");
        }
        realmsString.append("$").append(securityRealm);
        first = false;
      }
      String realmString = realmsString.toString();
      LOG.logInfo(methodName, "Security realm string {0}", new Object[]{realmString});
      sb.append("securityManager.realms = ").append(realmString).append(lineSeparator);
      sb.append("cacheManager = jaltenix.core.security.shiro.extension.FlexShiroCacheManager").append(lineSeparator);
      sb.append("securityManager.cacheManager = $cacheManager").append(lineSeparator);
      sb.append(lineSeparator);
      sb.append("rememberMe = jaltenix.core.security.shiro.extension.ExtCookieRememberMeManager").append(lineSeparator);
      sb.append("securityManager.rememberMeManager = $rememberMe").append(lineSeparator);
      sb.append(lineSeparator);
      sb.append("sessionManager = org.apache.shiro.web.session.mgt.DefaultWebSessionManager").append(lineSeparator);
      sb.append(lineSeparator);
      sb.append("securityManager.sessionManager = $sessionManager").append(lineSeparator);
      sb.append("securityManager.sessionManager.sessionIdUrlRewritingEnabled = false").append(lineSeparator);
      sb.append("flexShiroSessionListener = jaltenix.core.security.shiro.extension.FlexShiroSessionListener").append(lineSeparator);
      sb.append("securityManager.sessionManager.sessionListeners = $flexShiroSessionListener");
      // Mark the cookies secure, so they are only sent back over HTTPS, when either environment flag is set.
      if ("1".equals(System.getenv("FLEXDEPLOY_COOKIE_SECURE")) || "1".equals(System.getenv("FLEX_COOKIE_SECURE")))
      {
        sb.append(lineSeparator);
        sb.append("securityManager.sessionManager.sessionIdCookie.secure = true").append(lineSeparator);
        sb.append("securityManager.rememberMeManager.cookie.secure = true");
      }
      sb.append(lineSeparator);
      sb.append("securityManager.sessionManager.sessionIdCookie.httpOnly = true").append(lineSeparator);
      sb.append("securityManager.rememberMeManager.cookie.httpOnly = true").append(lineSeparator)
        .append(lineSeparator);
      sb.append("user = jaltenix.core.ui.filters.FlexShiroUserFilter").append(lineSeparator);

      sb.append("authc.loginUrl = /next/#/login").append(lineSeparator);
      sb.append("user.loginUrl = /next/#/login").append(lineSeparator)
              .append(lineSeparator);

      // The SSO lines are emitted after the generated main entries, so they can reference objects
      // defined above, such as $config, $clients and $ds. They must also supply the ssoFilter
      // definition that the SSO url rules below rely on.
      if (mSSOEnabled)
      {
        for (String l : ssoConfigLines)
        {
          sb.append(l).append(lineSeparator);
        }
      }
      sb.append("[urls]").append(lineSeparator);
      //Set for cached front end, not secure.
      sb.append("/next/** = anon").append(lineSeparator);
      if (mSSOEnabled)
      {
        sb.append("/faces/** = ssoFilter").append(lineSeparator);
        sb.append(createRestResourceFilter("init", "ssoFilter"));
      } else
      {
        sb.append("/faces/** = user").append(lineSeparator);
        sb.append(createRestResourceFilter("init", "user"));
      }
      sb.append(lineSeparator);
      // Test servlet with Basic auth mechanism, however this is only for testing.
      sb.append("/fdtestservlet/** = noSessionCreation,authcBasic,user").append(lineSeparator);
      sb.append(createRestResourceFilter("login", "anon")).append(lineSeparator);
      sb.append(createRestResourceFilter("login/request-password-reset", "anon")).append(lineSeparator);
      sb.append(createRestResourceFilter("login/password-reset", "anon")).append(lineSeparator);
      sb.append(createRestResourceFilter("server", "anon")).append(lineSeparator);
      sb.append(createRestResourceFilter("registration", "anon")).append(lineSeparator);
      sb.append(createRestResourceFilter("oauth", "anon")).append(lineSeparator);
      sb.append(createRestResourceFilter("userpasswordstrength", "anon")).append(lineSeparator)
              .append(lineSeparator);
      //Logout does not create a session
      sb.append(createRestResourceFilter("logout", "noSessionCreation, user")).append(lineSeparator);
      // All rest requests
      sb.append("/rest/** = noSessionCreation,authcBasic,user").append(lineSeparator);
      // Webhooks, will not require authentication.
      sb.append("/webhooks/** = noSessionCreation, anon").append(lineSeparator);
      // Websockets require authentication.
      sb.append("/websocket/** = noSessionCreation,authcBasic,user");
      if (mSSOEnabled)
      {
        sb.append(lineSeparator);
        sb.append("/callback/** = callbackFilter").append(lineSeparator);
        sb.append("/logout = logout").append(lineSeparator);
        // A catch-all that grants anonymous access to any path no earlier rule matched. It only
        // takes effect when placed last.
        sb.append("/** = anon").append(lineSeparator);
      }

      // Runs only once the whole text is assembled. The text is logged in masked form before it is
      // parsed into the Ini that every later call returns.
      Ini ini = new Ini();
      String iniString = sb.toString();
      logIni(iniString);
      ini.load(iniString);
      mIni = ini;
      afterInitialization();
    }
    LOG.logFinestExiting(methodName);
    return mIni;
  }
  
  private void deleteSamlMetadataFile(List<String> pSsoConfigLines)
  {
    final String methodName = "deleteSamlMetadataFile";
    LOG.logInfoEntering(methodName);
    try  {
      for (String line : pSsoConfigLines)
      {
        line = line.trim();
        //saml2Config.serviceProviderMetadataPath = C:/metadata_files/sp-metadata.xml
        if (line.startsWith("saml2Config.serviceProviderMetadataPath"))
        {
          // The limit of 2 splits only at the first "=", so a path that itself contains "=" is
          // kept whole.
          String[] parts = line.split("=",2);
          if (parts.length == 2)
          {
            String path = parts[1].trim();
            // A path that still holds a placeholder after replacement cannot be resolved to a
            // file, so it is skipped rather than deleted.
            if (hasReplacementToken(path))
            {
              LOG.logWarning(methodName, "Skipping metadata file {0} deletion due to unresolved token in path.", new Object[]{path});
              continue;
            }
            File metadataFile = new File(path);
            if (metadataFile.exists())
            {
              LOG.logInfo(methodName, "Deleting SAML metadata file {0} to allow regenerating it on server startup.", new Object[]{metadataFile.getAbsolutePath()});
              FlexFileUtils.deleteFileSafely(metadataFile);
            } else {
              LOG.logInfo(methodName, "Metadata file {0} not present, it will be generated.", new Object[]{path});
            }
          }
        }
      }
    } catch (Exception pE)
    {
      LOG.logWarning(methodName, pE, "Ignore error during SAML metadata file deletion", new Object[0]);
    }
    LOG.logInfoExiting(methodName);
  }

  private boolean verifySsoConfigLines(List<String> ssoConfigLines)
  {
    for(String ssoConfigLine : ssoConfigLines)
    {
      // A non-empty line with no "=" that is not a "#" comment fails the check. This includes
      // section headers such as "[urls]" inside the SSO configuration. The first bad line stops
      // the scan.
      if (!ssoConfigLine.contains("=") && FlexCommonUtils.isNotEmpty(ssoConfigLine) && !ssoConfigLine.trim().startsWith("#"))
      {
        LOG.logWarning("SSO Configuration line {0} does not contain = or start with #, so it is invalid. Disabling SSO.", ssoConfigLine);
        return false;
      }
    }
    return true;
  }
  
  private String createRestResourceFilter(String pResource, String pFilters)
  {
    // For example, ("login", "anon") gives "/rest/v2/login = anon" with the default REST version,
    // and no line separator is appended.
    return String.format("%s/%s = %s", getRestBaseUrl(), pResource, pFilters);
  }
  
  protected String getRestBaseUrl()
  {
    return String.format("/rest/%s", getRestVersion());
  }
  
  /**
   * Subclasses can override this to move every REST filter rule to another version segment.
   */
  protected String getRestVersion() 
  {
    return "v2";
  }

  private void logIni(String pIniString)
  {
    final String methodName = "log";
    String lineSeparator = System.lineSeparator();
    // The text is split back into lines so that each line can be masked separately.
    List<String> lines = FlexFileUtils.read(new ByteArrayInputStream(pIniString.getBytes(StandardCharsets.UTF_8)));
    StringBuilder sb = new StringBuilder();
    for(String line : lines)
    {
      // Matches case-insensitively, so entries such as passwordMatcher and the fdRealm
      // authentication query are masked too.
      if (line.toUpperCase().contains("PASSWORD"))
      {
        // Keeps everything up to and including the first "=". For example, "x.systemPassword=abc"
        // is logged as "x.systemPassword=*****". A line with no "=" gives indexOf -1, so
        // substring(0, 0) leaves only "*****".
        line = line.substring(0, line.indexOf("=")+1);
        line = line + "*****";
      }
      sb.append(line).append(lineSeparator);
    }
    LOG.logInfo(methodName, "Loading ini \n {0}", new Object[]{sb.toString()});
  }

  /**
   * Adds FlxRealm data to Shiro.
   * @param sb
   * @param realmPOJOList
   * @return the names of the realms to register with the security manager
   * @throws FlexCheckedException 
   */
  private List<String> appendDynamicSecurityRealms(StringBuilder sb, List<FlxRealmDataObject> realmPOJOList) throws FlexCheckedException
  {
    final String methodName = "appendDynamicSecurityRealms";
    LOG.logFinestEntering(methodName);
    String lineSeparator = System.lineSeparator();
    List<String> realms = new ArrayList<>();
    // The index counts every realm in the list, including inactive and non-LDAP ones. For example,
    // an active LDAP realm in third position is named "realm3" even when the first two entries are
    // inactive.
    int index = 0;
    for(FlxRealmDataObject realmPOJO : realmPOJOList)
    {
      index++;
      String realmCode = "realm" + index;
      if(realmPOJO.getIsActive())
      {
        // Only the JDBC and LDAP realm classes are handled here. Active realms of any other class,
        // including SSO, produce no entry.
        if(realmPOJO.getRealmClass().equals("jaltenix.core.security.shiro.realm.FlexJdbcRealm"))
        {
          // No separate JDBC realm, the default one is used.
          realms.add("fdRealm");
        }
        else if(realmPOJO.getRealmClass().equals("jaltenix.core.security.shiro.realm.FlexLDAPRealm"))
        {
          realms.add(realmCode);
          LDAPRealmDataObject ldapRealmPOJO = (LDAPRealmDataObject) realmPOJO;
          sb.append(realmCode).append(" = ").append(realmPOJO.getRealmClass()).append(lineSeparator);
          sb.append(realmCode).append(".userSearchBase = ").append(ldapRealmPOJO.getUserSearchBase()).append(lineSeparator);
          sb.append(realmCode).append(".userSearchFilter = ").append(ldapRealmPOJO.getUserSearchFilter()).append(lineSeparator);
          sb.append(realmCode).append(".contextFactory.url = ").append(ldapRealmPOJO.getUrl()).append(lineSeparator);
          sb.append(realmCode).append(".contextFactory.systemUsername=").append(ldapRealmPOJO.getSystemUserName()).append(lineSeparator);
          // The system password goes into the ini text in clear form. logIni masks this line only
          // because its key contains "Password".
          sb.append(realmCode).append(".contextFactory.systemPassword=").append(ldapRealmPOJO.getSystemPasswordInternal()).append(lineSeparator);
          if (ldapRealmPOJO.getConnectTimeout() != null)
          {
            // The stored value is multiplied by 1000 because the JNDI LDAP timeout properties are
            // read as milliseconds. For example, 30 becomes 30000.
            sb.append(realmCode).append(".contextFactory.environment[com.sun.jndi.ldap.connect.timeout] = ").append((ldapRealmPOJO.getConnectTimeout() * 1000)).append(lineSeparator);
          }
          if (ldapRealmPOJO.getReadTimeout() != null)
          {
            sb.append(realmCode).append(".contextFactory.environment[com.sun.jndi.ldap.read.timeout] = ").append((ldapRealmPOJO.getReadTimeout() * 1000)).append(lineSeparator);
          }
          // When this is null, no referral property is written and the JNDI default applies.
          // Otherwise true maps to "follow" and false to "ignore".
          if (ldapRealmPOJO.getFollowReferrals() != null)
          {
            sb.append(realmCode).append(".contextFactory.environment[java.naming.referral] = ").append(ldapRealmPOJO.getFollowReferrals() ? "follow" : "ignore").append(lineSeparator);
          }
          sb.append(realmCode).append(".dataSource = $ds").append(lineSeparator);
          sb.append(realmCode).append(".realmName = ").append(realmPOJO.getRealmName()).append(lineSeparator);
          sb.append(realmCode).append(".enableRoleMapping = ").append( ldapRealmPOJO.getIsGroupMappingEnabled()).append(lineSeparator);
          sb.append(realmCode).append(".groupsQuery = SELECT G.GROUP_NAME FROM ff.flx_group G, FF.FLX_REALM_GROUP FRG, FF.FLX_REALM_GROUP_MAP FRGM WHERE G.IS_ACTIVE ='Y' AND  G.GROUP_ID = FRGM.FD_GROUP_ID AND FRGM.REALM_GROUP_ID = FRG.REALM_GROUP_ID AND G.APPLICATION_OWNER='" + FlexSettingsProviderFactory.getInstance().getApplicationOwner() +"' AND FRG.REALM_ID = ? AND (1,UPPER(FRG.GROUP_NAME)) IN ").append(lineSeparator);
          // The realm id is written so the realm instance can bind it to the REALM_ID parameter in
          // its groups query.
          sb.append(realmCode).append(".id = ").append(realmPOJO.getRealmId()).append(lineSeparator);
        }
      }
    }
    LOG.logFinestExiting(methodName, realms);
    return realms;
  }

  /**
   * Appends the pac4j SSO configuration to the main section.
   * 
   * @param sb
   * @param ssoRealmPojo
   */
  private void appendPac4jMainSection(StringBuilder sb, SSORealmDataObject ssoRealmPojo)
  {
    // Called only from the SSO branch of getIni, before the SSO configuration lines are appended.
    // The objects defined here (clients, config, pac4jRealm) are therefore available to those
    // lines.
    String lineSeparator = System.lineSeparator();
    //Only one pac4j realm is configured.
    sb.append("clients = org.pac4j.core.client.Clients").append(lineSeparator);
    sb.append("config = org.pac4j.core.config.Config").append(lineSeparator);
    sb.append("config.clients = $clients").append(lineSeparator);
    sb.append("pac4jRealm = ").append(FlexSSORealm.class.getName()).append(lineSeparator);
    sb.append("pac4jRealm.dataSource = $ds").append(lineSeparator);
    sb.append("pac4jRealm.realmName = ").append(ssoRealmPojo.getRealmName()).append(lineSeparator);
    sb.append("pac4jRealm.id = ").append(ssoRealmPojo.getRealmId()).append(lineSeparator);
    // Shiro's default subject factory is replaced with the pac4j one for the SSO setup.
    sb.append("pac4jSubjectFactory = io.buji.pac4j.subject.Pac4jSubjectFactory").append(lineSeparator);
    sb.append("securityManager.subjectFactory = $pac4jSubjectFactory").append(lineSeparator);
    sb.append("callbackFilter = org.pac4j.jee.filter.CallbackFilter").append(lineSeparator);
    sb.append("callbackFilter.config = $config").append(lineSeparator);
    sb.append("pac4jRealm.enableRoleMapping = ").append(ssoRealmPojo.getIsGroupMappingEnabled()).append(lineSeparator);
    if (FlexCommonUtils.isNotEmpty(ssoRealmPojo.getGroupAttributeName()))
    {      
      sb.append("pac4jRealm.groupAttributeName = ").append(ssoRealmPojo.getGroupAttributeName());
    }
    sb.append(lineSeparator);
  }
  
  /**
   * Checked by getIni after verifySsoConfigLines, so it also reflects any setSSOInvalid call a
   * subclass makes earlier in the build.
   */
  protected boolean isSSOInvalid()
  {
    return this.mSSOInvalid;
  }
  
  protected void setSSOInvalid()
  {
    this.mSSOInvalid = true;
  }

}
