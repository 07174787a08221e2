/*
 * Reports whether the product built from the name and version parameters has authoring schemas.
 * execute writes "false" when the list is empty. Otherwise it writes "true" followed by one value
 * per schema, so a reader checks the first value before reading the rest.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.instance.Product;
import com.sap.hdb.sl.lib.instance.ProductName;
import com.sap.hdb.sl.lib.instance.ProductVersion;

import java.util.List;

public class GetAuthoringSchemasForProduct implements CmdClazz {
	private ResultFileWriter resultFileWriter;
	
	private Product product;

	protected GetAuthoringSchemasForProduct() {
	}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		ProductName productName = new ProductName(parameters);
		ProductVersion productVersion = new ProductVersion(parameters);
		this.product = new Product(productName.getValue(), productVersion.getValue());
	}

	@Override
	public void execute() {
		List<String> authoringSchemas = this.product.getAuthoringSchemas();
		// For example, schemas [A, B] produce the values true, A, B.
		if (authoringSchemas.size() == 0) {
			this.resultFileWriter.append(String.valueOf(false));
		} else {
			this.resultFileWriter.append(String.valueOf(true));
			for (String schema : authoringSchemas) {
				this.resultFileWriter.append(schema);
			}
		}
	}
	
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
}
