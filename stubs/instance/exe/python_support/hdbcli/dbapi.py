# Stand-in for hdbcli.dbapi, the Python client of the database (see README, "Stand-ins"). Each
# statement runs in the Java class stubs.client.DbapiStandIn through the database stand-in's driver
# stubs/target/ngdbc.jar, as the user given to connect(); no parameters, no transactions (every
# statement is committed at once). SQL errors raise ProgrammingError with the database's errorcode.
import base64
import os
import subprocess

STUBS = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', '..', '..'))


class Error(Exception):
    def __init__(self, errorcode, errortext):
        super().__init__(errorcode, errortext)
        self.errorcode = errorcode
        self.errortext = errortext


class ProgrammingError(Error):
    pass


def connect(address='localhost', port=30015, user='', password='', databaseName=None, **properties):
    return Connection(address, port, user, password, databaseName)


class Connection:
    def __init__(self, address, port, user, password, databaseName):
        self.url = 'jdbc:sap://%s:%s' % (address, port) + ('?databaseName=' + databaseName if databaseName else '')
        self.user = user
        self.password = password

    def cursor(self):
        return Cursor(self)

    def close(self):
        pass


class Cursor:
    def __init__(self, connection):
        self.connection = connection
        self.rows = []
        self.rowcount = -1

    def execute(self, operation):
        java = os.path.join(os.environ['JAVA_HOME'], 'bin', 'java') if os.environ.get('JAVA_HOME') else 'java'
        classpath = os.pathsep.join(os.path.join(STUBS, 'target', jar) for jar in ('ngdbc.jar', 'stubs.jar', 'lib/*'))
        run = subprocess.run([java, '-cp', classpath, 'stubs.client.DbapiStandIn', self.connection.url, self.connection.user],
                             input=(self.connection.password + '\n' + operation).encode('utf-8'), stdout=subprocess.PIPE)
        lines = run.stdout.decode('utf-8').splitlines()
        if not lines or lines[0].startswith('error '):
            code, _, text = (lines[0][len('error '):] if lines else '-1 no answer').partition(' ')
            raise ProgrammingError(int(code), text)
        if lines[0].startswith('count '):
            self.rows, self.rowcount = [], int(lines[0][len('count '):])
        else:
            self.rows = [tuple(value(field) for field in line.split('\t')) for line in lines[1:]]
            self.rowcount = len(self.rows)
        return True

    def fetchall(self):
        rows, self.rows = self.rows, []
        return rows

    def fetchone(self):
        return self.rows.pop(0) if self.rows else None

    def close(self):
        pass


def value(field):
    if field == 'n':
        return None
    kind, text = field[0], field[2:]
    if kind == 'i':
        return int(text)
    data = base64.b64decode(text)
    return data if kind == 'b' else data.decode('utf-8')
