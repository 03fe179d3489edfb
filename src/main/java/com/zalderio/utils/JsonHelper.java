package com.zalderio.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Static helpers that turn Jira's JSON answers into Jackson trees and texts.
 */
public class JsonHelper 
{
	private static ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Returns null when the text is not JSON.
	 */
	public static JsonNode convertStringToJsonNode(String source)
	{
		JsonNode result = null;
		try 
		{
			result = mapper.readTree(source);
		} 
		catch (JsonProcessingException e) 
		{
			LogXray.error("No JSON: " + e.getOriginalMessage());
		}
		return result;
	}
	
	/**
	 * Jackson's default pretty printer: an array of objects comes out as "[ {" ... "}, {" ... "} ]".
	 * A text that is not JSON is returned unchanged.
	 */
	public static String getIndentedString(String source)
	{
		JsonNode node = convertStringToJsonNode(source);
		if(node == null)
		{
			return source;
		}
		return node.toPrettyString();
	}
	
	/**
	 * Splits the text of a JSON array of objects into one text per object: the outer brackets are
	 * dropped, each separator (the closing and opening braces between two objects) becomes the
	 * replacement, which holds ",_,_," between the same braces, and the text is split there.
	 */
	public static String[] getArrayFromXrayJsonString(String source, String separator, String replacement)
	{
		String trimmed = source.trim();
		String content = trimmed.substring(1, trimmed.length() - 1);
		return content.replace(separator, replacement).split(",_,_,");
	}
}
