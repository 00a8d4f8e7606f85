/*
 * Describes a POST request: form values are copied into a string-only map, and the cache
 * identifier is built from the base identifier plus those values and the multipart form data, then
 * hashed.
 */
package net.selsavik.android.lib.datadownloading;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.selsavik.android.lib.datadownloading.utils.UrlUtils;
import net.selsavik.android.lib.datadownloading.utils.hashing.Hasher;

public class PostParameter extends DownloadParameters {
	private HashMap<String, String> postParams;

	public PostParameter() {
		super();
		// The inherited getRequest reads this field rather than the getter, and any value but GET
		// makes it build an HttpPost.
		super.httpMethod = "POST";
        super.httpMethodName = "POST";
	}
	
	@Override
	public String getHttpMethod() {
		return "POST";
	}
	
	@Override
	public String getHttpMethodName() {
		return "POST";
	}

	public HashMap<String, String> getPostParams() {
		return postParams;
	}
	
	@Override
	public String getUniqueIdentifier() {
		HashMap<String, String> allParams = new HashMap<String, String>(
				postParams);

		// Add the multipart form to the params

		Map<String, Object> multiPartFormData = getMultiPartFormData();

		// Needs multipart form data to be set with no null values; its entries replace post params
		// under the same key.
		for (String key : multiPartFormData.keySet()) {
			allParams.put(key, multiPartFormData.get(key).toString());
		}
		
		String generatedUrl = UrlUtils.generateUrl(super.getUniqueIdentifier(), "", allParams);
		return Hasher.hash(generatedUrl);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setParams(Map params) {
		if (params == null) {
			this.postParams = new HashMap<String, String>();
		} else {
			HashMap<String, String> newParams = new HashMap<String, String>();
			
			// Null values are dropped and every other value is kept as its toString, so the map
			// holds only strings.
			for(String key : (Set<String>) params.keySet()) {
				Object data = params.get(key);
				
				if (data!= null) {
					newParams.put(key, data.toString());
				}
			}
			
			this.postParams = newParams;
		}
	}

}
