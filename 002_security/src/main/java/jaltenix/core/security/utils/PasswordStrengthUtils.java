/*
 * Estimates password strength with the nbvcxz library, treating words tied to the target user, the
 * current user, the application and the server base URL as an exclusion dictionary. The public
 * getScore gathers those words through getExcludeWords and passes them to the package-level
 * overload. That overload builds a fresh configuration and estimator on every call and returns the
 * library's basic score.
 */
package jaltenix.core.security.utils;

import jaltenix.core.security.cache.UserDetailsCache;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;

import me.gosimple.nbvcxz.Nbvcxz;
import me.gosimple.nbvcxz.resources.Configuration;
import me.gosimple.nbvcxz.resources.ConfigurationBuilder;
import me.gosimple.nbvcxz.resources.Dictionary;
import me.gosimple.nbvcxz.resources.DictionaryBuilder;
import me.gosimple.nbvcxz.scoring.Result;

public class PasswordStrengthUtils {

  public static int getScore(String pPassword, String pUserName) {
    return PasswordStrengthUtils.getScore(pPassword, PasswordStrengthUtils.getExcludeWords(pUserName));
  }

  static int getScore(String pPassword, List<String> excludeWords) {

    List<Dictionary> dictionaryList = new ArrayList<>(ConfigurationBuilder.getDefaultDictionaries());
    // The exclusion dictionary is added next to the default dictionaries, so a password made from
    // any of these words is matched against them and scores lower. A null list becomes an empty
    // one.
    dictionaryList.add(new DictionaryBuilder().setDictionaryName("exclude").setExclusion(true)
      .addWords(excludeWords == null ? List.of() : excludeWords, 0).createDictionary());

    Configuration configuration = new ConfigurationBuilder().setDictionaries(dictionaryList).createConfiguration();
    Nbvcxz      nbvcxz        = new Nbvcxz(configuration);

    Result      result        = nbvcxz.estimate(pPassword);
    return result.getBasicScore();

  }

  private static List<String> getExcludeWords(String pUserName) {
    List<String> excludeWords = new ArrayList<>();

    // Details of the given user
    if (FlexCommonUtils.isNotEmpty(pUserName)) {
      // The given user's name, first and last name and email are looked up through the user
      // details cache.
      FlxUserDataObject user = UserDetailsCache.singleton().getUserDetails(pUserName);
      excludeWords.add(user.getUserName());
      excludeWords.add(user.getFirstName());
      excludeWords.add(user.getLastName());
      excludeWords.add(user.getEmail());
    }

    // Application specific words
    excludeWords.add("FlexDeploy");
    excludeWords.add("Configuration");
    excludeWords.add("ConfigSnapshot");

    // Details of the current user, if different from the given user
    FlexUserProfile up = FlexContext.singleton().getUserProfile();
    // The current user's details are added only when no user name is given or it differs from the
    // profile's name by case-sensitive equals; otherwise the same words would be added twice.
    if ((up != null) && (FlexCommonUtils.isEmpty(pUserName) || !pUserName.equals(up.getUserName()))) {
      excludeWords.add(up.getUserName());
      excludeWords.add(up.getFirstName());
      excludeWords.add(up.getLastName());
      excludeWords.add(up.getEmail());
    }

    String serverBaseUrl = FlexSettingsProviderFactory.getInstance().getServerBaseURL();
    excludeWords.add(serverBaseUrl);

    // Skip null or empty words
    excludeWords = excludeWords.stream()
      .filter(FlexCommonUtils::isNotEmpty)
      .toList();

    // Null and empty entries, such as a missing email or base URL, are removed first. The list
    // from toList is unmodifiable.
    return excludeWords;
  }

}
