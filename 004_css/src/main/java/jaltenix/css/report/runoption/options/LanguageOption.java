/*
 * Reads the LANGUAGE run option into a language code and NLS language pair, adds both as
 * replacement tokens before each step's data-source fetch, and shows the NLS language in the
 * run-option legend. The constructor converts the raw option once through
 * LanguageInput.fromSerializable, so every later call reads the same pair. Any unusable input
 * falls back to US and AMERICAN, so isValid can report true in every case.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LanguageOption extends OutputRunOption
{
	private static final long serialVersionUID = -1928978709905995004L;

	private final LanguageInput mLanguageInput;

	public LanguageOption(final Map<RunOptionEnum, Serializable> pAllOptions, final RunOptionContext pContext)
	{
		super(pAllOptions, pContext);
		// A missing or null option value also goes through fromSerializable, fails both instanceof
		// checks and gets the default pair.
		mLanguageInput = LanguageInput.fromSerializable(pAllOptions.get(RunOptionEnum.LANGUAGE));
	}

	public LanguageInput getLanguageInput()
	{
		return mLanguageInput;
	}

	/**
	 * The Language value may be provided as a Map, in which case LanguageInput is built from it.
	 * <p>
	 * "value" is the language code. "title" is the descriptive NLS language.
	 * Example: 
	 *    "value": "US"
	 *    "title": "AMERICAN"
	 */
	public static record LanguageInput(String language, String nlsLanguage) implements Serializable
	{
		private static final FlexLogger LOG = FlexLogger.getLogger(LanguageInput.class.getName());

		public static LanguageInput fromSerializable(final Serializable pObj)
		{
			final String methodName = "fromSerializable";
			
			// A record that was already built is returned unchanged.
			if (pObj instanceof LanguageInput)
			{
				return (LanguageInput) pObj;
			}
			else if (pObj instanceof Map<?,?> mapObj)
			{
				// These casts expect String values, so a non-String under either key throws
				// ClassCastException instead of falling back to the default.
				String language = (String) mapObj.get("value");
				String nlsLanguage = (String) mapObj.get("title");

				//fall back to the capitalized keys in the Map object
				if (FlexCommonUtils.isEmpty(language))
				{
					language = (String) mapObj.get("Language");
				}
				if (FlexCommonUtils.isEmpty(nlsLanguage))
				{
					nlsLanguage = (String) mapObj.get("NLSLanguage");
				}
				
				// Both parts must be non-empty. For example, {"value":"FR"} with no title or
				// NLSLanguage key logs the warning and yields US/AMERICAN, and FR is dropped.
				if (FlexCommonUtils.isNotEmpty(language) && FlexCommonUtils.isNotEmpty(nlsLanguage))
				{
					return new LanguageInput(language, nlsLanguage);
				}
			}
			
			LOG.logWarning(methodName, 
				   "The provided object {0} is required to have both \"value\" (language) and \"title\" (nlsLanguage) attributes. "
			     + "Defaulting LanguageInput to US language and AMERICAN nlsLanguage.",
				   FlexCommonUtils.toString(pObj));
			return new LanguageInput("US", "AMERICAN");
		}
	}
	
	@Override
	public void beforeStepDataSourceFetch(ProcessGroupStep pProcessGroupStep, ModuleStepFetchContext pFetchContext, CSSDataSource pEnvironment)
	{
		// putAll overwrites any values already held under these two token keys in the fetch
		// context's map.
		pFetchContext.getReplacementTokens().putAll(
			Map.of(
				MetadataTokenKey.LANGUAGE.getReplacementToken(), MetadataTokenKey.LANGUAGE.toReplacementValue(mLanguageInput.language()),
				MetadataTokenKey.NLS_LANGUAGE.getReplacementToken(), MetadataTokenKey.NLS_LANGUAGE.toReplacementValue(mLanguageInput.nlsLanguage())
			));
	}

	@Override
	public boolean isValid()
	{
		return true;
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues()
	{
		// Only the descriptive NLS language appears in the legend, not the code.
		return List.of(new OutputLegendField("Language", new TextValue(mLanguageInput.nlsLanguage())));
	}
}
