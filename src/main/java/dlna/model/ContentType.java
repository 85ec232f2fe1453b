/*
 * Media kinds; ContentXmlParser assigns every value except UNKNOW from an item's TYPE number.
 */
package dlna.model;

public enum ContentType {
	IMAGE,
	AUDIO,
	VIDEO,
	DIRECTORY,
	UNKNOW
}
