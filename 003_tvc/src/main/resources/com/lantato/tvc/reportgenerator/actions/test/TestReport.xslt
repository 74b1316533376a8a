<?xml version="1.0" encoding="UTF-8"?>
<!-- The test report: who asked for it, when, and the report settings, as XSL-FO -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:template match="/TestReport">
		<fo:root>
			<fo:layout-master-set>
				<fo:simple-page-master master-name="page" page-height="29.7cm" page-width="21cm" margin="2cm">
					<fo:region-body/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="page">
				<fo:flow flow-name="xsl-region-body">
					<fo:block font-weight="bold">Test Report</fo:block>
					<fo:block>Requested: <xsl:value-of select="RequestedDate"/></fo:block>
					<fo:block>Requested by: <xsl:value-of select="RequestedBy/FullName"/><xsl:text> </xsl:text><xsl:value-of select="RequestedBy/EMail"/></fo:block>
					<xsl:for-each select="Settings/Setting">
						<fo:block><xsl:value-of select="@name"/>: <xsl:for-each select="Value"><xsl:value-of select="."/><xsl:text> </xsl:text></xsl:for-each></fo:block>
					</xsl:for-each>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>
</xsl:stylesheet>
