/*
 * Serializable carrier for one plugin step migration call: module step code, module code and
 * entity name as plain strings, plus two keyed maps, one of record data by string key and one of
 * extra serializable properties. Both maps start as empty HashMaps, so a newly built object never
 * returns null from either map getter.
 */
package jaltenix.css.plugin.input;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class PluginStepMigrationInput.
 *
 */
public class PluginStepMigrationInput implements Serializable {
	
	
	private static final long serialVersionUID = -2783535262455815221L;

	/**
	 * Module step code for the plugin.
	 */
	private String mModuleStepCode;
	
	/**
	 * Module code for the plugin.
	 */
	private String mModuleCode;
	
	/**
	 * Entity name for the plugin.
	 */
	private String mEntityName;

	/**
	 * Incoming record data.
	 */
	private Map<String, PluginStepMigrationRecordData> mRecordData = new HashMap<String, PluginStepMigrationRecordData>();
	
	/**
	 * Incoming properties.
	 */
	private Map<String, Serializable> mProperties = new HashMap<String, Serializable>();
	
	
	public String getModuleStepCode() {
		return this.mModuleStepCode;
	}
	
	public void setModuleStepCode(String pModuleStepCode) {
		this.mModuleStepCode = pModuleStepCode;
	}
	
	public String getModuleCode() {
		return this.mModuleCode;
	}
	
	public void setModuleCode(String pModuleCode) {
		this.mModuleCode = pModuleCode;
	}
	
	public String getEntityName() {
		return this.mEntityName;
	}
	
	public void setEntityName(String pEntityName) {
		this.mEntityName = pEntityName;
	}
	
	/**
	 * Returns the stored map itself, so callers can add records to it directly and the changes
	 * show up in this object.
	 */
	public Map<String, PluginStepMigrationRecordData> getRecordData() {
		return this.mRecordData;
	}
	
	public void setRecordData(Map<String, PluginStepMigrationRecordData> pRecordData) {
		this.mRecordData = pRecordData;
	}
	
	/**
	 * Returns a new HashMap copied from the stored one, so edits to the result never reach this
	 * object; setProperties is the way to change them.
	 */
	public Map<String, Serializable> getProperties() {
		return new HashMap<String, Serializable>(this.mProperties);
	}
	
	/**
	 * Stores the given map as is, without copying, so later edits the caller makes to that map are
	 * seen by getProperties.
	 */
	public void setProperties(Map<String, Serializable> pProperties) {
		this.mProperties = pProperties;
	}

	
}
