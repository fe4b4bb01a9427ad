/*
 * Converts execution-process input rows and their JSON payloads to and from typed objects: plugin
 * step lists, migration step lists, option and property maps, module entity maps and a schedule
 * pojo. The list and map readers return an empty collection for empty JSON. The list and map
 * writers return null for empty input, so an absent value is stored as null rather than "[]" or
 * "{}". The get* methods pick the row whose input code equals an enum constant name and parse its
 * value with the matching reader. All methods share one static mapper.
 */
package jaltenix.css.model.jdbc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.css.model.enums.RequestInputEnum;
import jaltenix.css.model.jdbc.entities.IExecutionProcessInput;
import jaltenix.css.model.schedule.ScheduleProcessRequestInputPojo;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

public class RequestInputJSONMapper {

	/**
	 * Configured once in the static block before any use; a configured Jackson ObjectMapper can be
	 * shared across threads for reads and writes.
	 */
	private static final ObjectMapper OBJECT_MAPPER;

	static {
		OBJECT_MAPPER = new ObjectMapper();
		// Both sort settings make output deterministic, so equal content always serializes to the
		// same string. For example, a map built as {"b":1,"a":2} is written as {"a":2,"b":1}.
		OBJECT_MAPPER.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);
		OBJECT_MAPPER.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
	}

	public List<PluginStepMigrationInput> fromJSONMigrationInputs(String pJson) throws JsonProcessingException {
		if (FlexCommonUtils.isNotEmpty(pJson)) {
			return OBJECT_MAPPER.readerForListOf(PluginStepMigrationInput.class).readValue(pJson);
		} else {
			return new ArrayList<>();
		}
	}

	public List<PluginStepInput> fromJSONPluginStepInputs(String pJson) throws JsonProcessingException {
		if (FlexCommonUtils.isNotEmpty(pJson)) {
			return OBJECT_MAPPER.readerForListOf(PluginStepInput.class).readValue(pJson);
		} else {
			return new ArrayList<>();
		}
	}

	public String toJsonPluginStepInputs(List<PluginStepInput> pInputs) throws JsonProcessingException {
		if (FlexCommonUtils.isNotEmpty(pInputs)) {
			return OBJECT_MAPPER.writeValueAsString(pInputs);
		} else {
			return null;
		}
	}

	public Map<String, Serializable> fromJSONRunOptions(String pJson) throws JsonProcessingException {
		if (FlexCommonUtils.isNotEmpty(pJson)) {
			return OBJECT_MAPPER.readValue(pJson, new TypeReference<Map<String, Serializable>>() {});
		} else {
			return new HashMap<>();
		}
	}

	public String toJsonRunOptions(Map<String, Serializable> pInputs) throws JsonProcessingException {
		if (FlexCommonUtils.isNotEmpty(pInputs)) {
			return OBJECT_MAPPER.writeValueAsString(pInputs);
		} else {
			return null;
		}
	}

	public Map<String, List<ModuleEntity>> fromJSONEntities(String pJson) throws JsonProcessingException {
		if (FlexCommonUtils.isNotEmpty(pJson)) {
			// Jackson fills a Map target with a LinkedHashMap, so module keys keep their JSON
			// order. Only each module's entity list is then re-sorted by name in place. For
			// example, ["b","a"] becomes ["a","b"].
			Map<String, List<ModuleEntity>> jsonEntities = OBJECT_MAPPER.readValue(pJson, new TypeReference<Map<String, List<ModuleEntity>>>() {});

			// Sort entities by name
			jsonEntities.values()
					.forEach(moduleEntities -> moduleEntities.sort(Comparator.comparing(ModuleEntity::getName, Comparator.naturalOrder())));

			return jsonEntities;
		} else {
			return new HashMap<>();
		}
	}

	public String toJsonEntities(Map<String, List<ModuleEntity>> pInputs) throws JsonProcessingException {
		if (FlexCommonUtils.isNotEmpty(pInputs)) {
			return OBJECT_MAPPER.writeValueAsString(pInputs);
		} else {
			return null;
		}
	}

	public String toJsonMigrationSteps(List<PluginStepMigrationInput> pSteps) throws JsonProcessingException {
		if (FlexCommonUtils.isNotEmpty(pSteps)) {
			return OBJECT_MAPPER.writeValueAsString(pSteps);
		} else {
			return null;
		}
	}

	public Map<String, Serializable> fromJsonMigrationProperties(String pJson) throws JsonProcessingException {
		if (FlexCommonUtils.isNotEmpty(pJson)) {
			return OBJECT_MAPPER.readValue(pJson, new TypeReference<Map<String, Serializable>>() {});
		} else {
			return new HashMap<>();
		}
	}

	public String toJsonMigrationProperties(Map<String, Serializable> pProperties) throws JsonProcessingException {
		if (FlexCommonUtils.isNotEmpty(pProperties)) {
			return OBJECT_MAPPER.writeValueAsString(pProperties);
		} else {
			return null;
		}
	}

	public ScheduleProcessRequestInputPojo getProcessSchedule(String pInputData) throws FlexFrameworkException {
		if (FlexCommonUtils.isEmpty(pInputData)) {
			return null;
		}
		try {
			// Parse failures are rethrown as FlexFrameworkException, so callers handle one
			// framework exception type instead of Jackson's checked one.
			return OBJECT_MAPPER.readValue(pInputData, ScheduleProcessRequestInputPojo.class);
		} catch (JsonProcessingException pE) {
			throw new FlexFrameworkException(pE);
		}
	}

	public String toJsonSchedule(ScheduleProcessRequestInputPojo pSchedule) {
		if (pSchedule == null) {
			return null;
		}
		try {
			// FlexFrameworkException is thrown here without a throws clause, so it must be
			// unchecked; a serialization failure therefore propagates silently through callers.
			return OBJECT_MAPPER.writeValueAsString(pSchedule);
		} catch (JsonProcessingException pE) {
			throw new FlexFrameworkException(pE);
		}
	}

	public List<PluginStepInput> getRunSteps(List<? extends IExecutionProcessInput> pRows) throws FlexFrameworkException {
		return getTranslatedInput(pRows, RequestInputEnum.RUN_STEPS, this::fromJSONPluginStepInputs, ArrayList::new);
	}

	public List<PluginStepMigrationInput> getMigrationSteps(List<? extends IExecutionProcessInput> pRows) throws FlexFrameworkException {
		return getTranslatedInput(pRows, RequestInputEnum.MIGRATION_STEPS, this::fromJSONMigrationInputs, ArrayList::new);
	}

	public Map<String, Serializable> getMigrationProperties(List<? extends IExecutionProcessInput> pRows) throws FlexFrameworkException {
		return getTranslatedInput(pRows, RequestInputEnum.MIGRATION_PROPERTIES, this::fromJsonMigrationProperties, HashMap::new);
	}

	public Map<String, Serializable> getRunOptions(List<? extends IExecutionProcessInput> pRows) throws FlexFrameworkException {
		return getTranslatedInput(pRows, RequestInputEnum.RUN_OPTIONS, this::fromJSONRunOptions, HashMap::new);
	}

	public Map<String, List<ModuleEntity>> getRunEntities(List<? extends IExecutionProcessInput> pRows) throws FlexFrameworkException {
		// A LinkedHashMap fallback matches the insertion-ordered map Jackson produces, so callers
		// see the same map type whether or not a row exists.
		return getTranslatedInput(pRows, RequestInputEnum.RUN_ENTITIES, this::fromJSONEntities, LinkedHashMap::new);
	}

	/**
	 * Needed because java.util.function types cannot throw the checked JsonProcessingException
	 * that the from-methods declare.
	 */
	@FunctionalInterface
	private interface RequestInputJsonMapper<T> {
		T apply(String pJson) throws JsonProcessingException;
	}

	/**
	 * A null row list and a list with no matching code both return a fresh value from the
	 * supplier. When several rows share the code, only the first in list order is parsed. For
	 * example, rows holding only RUN_OPTIONS, asked for RUN_STEPS, yield a new ArrayList.
	 */
	private <T> T getTranslatedInput(List<? extends IExecutionProcessInput> pRows, RequestInputEnum pInputType, RequestInputJsonMapper<T> pMapper,
			Supplier<T> pNullishResponse) throws FlexFrameworkException {
		if (pRows != null) {
			Optional<? extends IExecutionProcessInput> match = pRows.stream()
				.filter(r -> pInputType.name().equals(r.getInputCode()))
				.findFirst();
			if (match.isPresent()) {
				try {
					// An empty input value goes through the reader's own empty check, so a matched
					// but blank row also yields an empty collection.
					return pMapper.apply(match.get().getInputValue());
				} catch (JsonProcessingException pE) {
					throw new FlexFrameworkException(pE);
				}
			}
		}
		// The supplier creates a new object on each call, so callers may mutate the result without
		// affecting other callers.
		return pNullishResponse.get();
	}

}
