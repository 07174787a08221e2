# Stand-in for hdbcli, the Python client of the database (see README, "Stand-ins"): only its module
# dbapi, as far as the scripts the programs run on the database host use it.
